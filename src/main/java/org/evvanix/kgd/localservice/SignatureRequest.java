/*
 * Input to EsfLocalService.generateSignature. It returns one signed InvoiceHash per body, in input
 * order, and throws RuntimeException for an unknown version such as InvoiceV9.
 */
package org.evvanix.kgd.localservice;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Invoice bodies of one version, to be signed with a credential file and its PIN.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SignatureRequest {
    private String certificatePath;
    private String certificatePin;
    private String version;
    private List<String> invoiceBodies;
}
