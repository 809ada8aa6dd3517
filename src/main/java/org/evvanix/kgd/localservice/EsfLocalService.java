/*
 * Signs invoices, documents and ID lists using a private credential loaded from the certificate
 * file and PIN in each request. Invoice signing loads the credential once and reuses it for every
 * body. Document signing goes to DocumentSigner. ID-list signing first turns the list into XML and
 * then signs that text. Failures in invoice and list signing are rethrown wrapped in
 * RuntimeException.
 */
package org.evvanix.kgd.localservice;

import javax.security.auth.x500.X500PrivateCredential;

import ru.uss.core.utils.JAXBUtils;
import ru.uss.esf.core.utils.InvoiceSignatureHelper;
import ru.uss.esf.model.invoice.abstractinvoice.AbstractInvoice;
import ru.uss.esf.model.invoice.version.InvoiceVersionMapper;
import ru.ussgroup.security.trusty.TrustyUtils;

public class EsfLocalService {

    public SignatureResponse generateSignature(SignatureRequest signatureRequest) {
        try {
            // Loaded once before the loop, so all invoice bodies share one credential and the file
            // is not reread for each invoice.
            X500PrivateCredential privCredential = credential(signatureRequest.getCertificatePath(), signatureRequest.getCertificatePin());
            SignatureResponse signatureResponse = new SignatureResponse();
            for (String abstractInvoice : signatureRequest.getInvoiceBodies()) {
                InvoiceHash invoiceHash = new InvoiceHash();
                // Parsed into the class mapped to the request's version; here the parsed object
                // serves only to supply the invoice number.
                AbstractInvoice invoice = (AbstractInvoice) JAXBUtils.toObject(abstractInvoice, InvoiceVersionMapper.getClassByVersion(signatureRequest.getVersion()));
                invoice.setVersion(signatureRequest.getVersion());
                // The signature covers the original XML string as received, not the parsed object.
                String signature = InvoiceSignatureHelper.sign(abstractInvoice, privCredential);
                invoiceHash.setInvoiceNum(invoice.getNum());
                invoiceHash.setHash(abstractInvoice);
                invoiceHash.setSignature(signature);
                // Adds one entry per body, in request order; an empty body list gives an empty
                // response.
                signatureResponse.getInvoiceHashList().add(invoiceHash);
            }
            return signatureResponse;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DocumentSignatureResponse generateDocumentSignature(DocumentSignatureRequest dsr) {
        return DocumentSigner.signatureResponse(dsr.getSignableData(), dsr.getCertificatePath(), dsr.getCertificatePin());
    }

    public DocumentXmlSignatureResponse generateDocumentXmlSignature(DocumentXmlSignatureRequest dsr) {
        return DocumentSigner.signatureXmlResponse(dsr.getSignableXmlData(), dsr.getCertificatePath(), dsr.getCertificatePin());
    }

    public ListSignatureResponse signIdWithReasonList(ListWithReasonSignatureRequest dsr) {
        String data = InvoiceSignatureHelper.toXML(dsr.getSignableData());
        String sig = sign(data, dsr.getCertificatePath(), dsr.getCertificatePin());
        // The same XML string is both signed and returned, so the signature can be checked against
        // the returned data.
        return new ListSignatureResponse(sig, data);
    }

    public ListSignatureResponse signIdList(ListSignatureRequest dsr) {
        String data = InvoiceSignatureHelper.toXML(dsr.getSignableData());
        String sig = sign(data, dsr.getCertificatePath(), dsr.getCertificatePin());
        return new ListSignatureResponse(sig, data);
    }

    /**
     * Reloads the credential from the file on every call, unlike generateSignature, which loads it
     * once per batch.
     */
    private String sign(String message, String certificateName, String certificatePin) {
        try {
            return TrustyUtils.sign(message, credential(certificateName, certificatePin));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private X500PrivateCredential credential(String certificatePath, String certificatePin) {
        return TrustyUtils.loadCredentialFromFile(certificatePath, certificatePin);
    }
}
