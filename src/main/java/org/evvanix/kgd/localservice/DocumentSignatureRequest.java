/*
 * A Lombok data holder with raw data to sign, plus the certificate file path and its PIN.
 */
package org.evvanix.kgd.localservice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentSignatureRequest {
    private String signableData;
    private String certificatePath;
    private String certificatePin;
}
