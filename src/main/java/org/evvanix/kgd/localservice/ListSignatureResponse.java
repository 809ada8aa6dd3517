/*
 * Signed XML text and a Base64 signature over that text's UTF-8 bytes, as the tests verify.
 */
package org.evvanix.kgd.localservice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ListSignatureResponse {
    private String signature;
    private String signedXmlData;
}
