/*
 * A Lombok data holder with XML text to sign, plus the certificate file path and its PIN.
 */
package org.evvanix.kgd.localservice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentXmlSignatureRequest {
    private String signableXmlData;
    private String certificatePath;
    private String certificatePin;
}
