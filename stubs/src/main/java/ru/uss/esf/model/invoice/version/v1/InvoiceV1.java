// Stand-in for the ESF client SDK's invoice of version "InvoiceV1", which no registry serves.
package ru.uss.esf.model.invoice.version.v1;

import javax.xml.bind.annotation.XmlRootElement;

import ru.uss.esf.model.invoice.abstractinvoice.AbstractInvoice;

@XmlRootElement(name = "invoice", namespace = "v1.esf")
public class InvoiceV1 extends AbstractInvoice {
}
