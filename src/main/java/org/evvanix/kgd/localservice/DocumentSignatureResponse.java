/*
 * Returned by DocumentSigner.signatureResponse. signedData is the input text unchanged, so a
 * receiver can check the signature against its UTF-8 bytes.
 */
package org.evvanix.kgd.localservice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signed text with its Base64 signature and the signer's Base64 certificate.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentSignatureResponse {
    private String signedData;
    private String signature;
    private String certificate;
}
