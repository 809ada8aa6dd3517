// Stand-in for the ESF client SDK's invoice signing helper, which no registry serves.
package ru.uss.esf.core.utils;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500PrivateCredential;

import org.apache.commons.text.StringEscapeUtils;

import ru.ussgroup.security.trusty.TrustyUtils;

public final class InvoiceSignatureHelper {

    /** The Base64 signature of the invoice text's UTF-8 bytes. */
    public static String sign(String invoiceBody, X500PrivateCredential credential) throws GeneralSecurityException {
        return TrustyUtils.sign(invoiceBody, credential);
    }

    public static String toXML(List<Long> invoiceIds) {
        StringBuilder xml = new StringBuilder("<invoiceIdList>");
        invoiceIds.forEach(id -> xml.append("<id>").append(id).append("</id>"));
        return xml.append("</invoiceIdList>").toString();
    }

    /** The map's keys are invoice ids, its values the reasons, in the map's order. */
    public static String toXML(Map<Long, String> invoiceIdsWithReasons) {
        StringBuilder xml = new StringBuilder("<invoiceIdWithReasonList>");
        invoiceIdsWithReasons.forEach((id, reason) -> xml.append("<invoiceIdWithReason><id>").append(id)
                .append("</id><reason>").append(StringEscapeUtils.escapeXml10(reason)).append("</reason></invoiceIdWithReason>"));
        return xml.append("</invoiceIdWithReasonList>").toString();
    }

    private InvoiceSignatureHelper() {
    }
}
