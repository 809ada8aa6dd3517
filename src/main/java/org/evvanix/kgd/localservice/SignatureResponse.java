package org.evvanix.kgd.localservice;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SignatureResponse {
    /**
     * Starts empty, and generateSignature appends one InvoiceHash per signed invoice.
     */
    private List<InvoiceHash> invoiceHashList = new ArrayList<>();
}
