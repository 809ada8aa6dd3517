/*
 * One invoice's number with its hash and signature, as an entry in a SignatureResponse list.
 */
package org.evvanix.kgd.localservice;

import lombok.Data;

@Data
public class InvoiceHash {
    private String invoiceNum;
    private String hash;
    private String signature;
}
