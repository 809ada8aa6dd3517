// Stand-in for the ESF client SDK's map of invoice versions to their classes, which no
// registry serves.
package ru.uss.esf.model.invoice.version;

import ru.uss.esf.model.invoice.abstractinvoice.AbstractInvoice;
import ru.uss.esf.model.invoice.version.v1.InvoiceV1;

public final class InvoiceVersionMapper {

    public static Class<? extends AbstractInvoice> getClassByVersion(String version) {
        if ("InvoiceV1".equals(version)) {
            return InvoiceV1.class;
        }
        throw new IllegalArgumentException("Unknown invoice version: " + version);
    }

    private InvoiceVersionMapper() {
    }
}
