/*
 * Fetches an authentication ticket for an IIN from the "AuthService" endpoint. getAuthTicketXml
 * fills the SOAP template through getAuthTicketXmlRequest, posts it via SenderService and returns
 * the ticket XML carried inside the response.
 */
package org.evvanix.kgd.service;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthTicketService {

    private static final String IIN_PLACEHOLDER = "[IIN]";
    private static final String TTL_IN_MINUTES_PLACEHOLDER = "[TTL_IN_MINUTES]";

    @Autowired
    private SenderService senderService;

    private String XML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:esf=\"esf\"><soapenv:Header/><soapenv:Body><esf:createAuthTicketRequest><iin>[IIN]</iin><ttlInMinutes>[TTL_IN_MINUTES]</ttlInMinutes></esf:createAuthTicketRequest></soapenv:Body></soapenv:Envelope>\n";

    /**
     * Every occurrence of each placeholder is replaced. A null ttlInMinutes throws
     * NullPointerException on toString.
     */
    private String getAuthTicketXmlRequest(String iin, Integer ttlInMinutes) {
        return XML
                .replace(IIN_PLACEHOLDER, iin)
                .replace(TTL_IN_MINUTES_PLACEHOLDER, ttlInMinutes.toString());
    }

    public String getAuthTicketXml(String iin, Integer ttlInMinutes) throws IOException {
        String rawXml = senderService.post("AuthService", getAuthTicketXmlRequest(iin, ttlInMinutes));
        // The ticket comes back HTML-escaped inside authTicketXml, so it is cut out and then
        // unescaped. If either tag is missing, substringBetween yields null and null is returned.
        String innerXml = StringUtils.substringBetween(rawXml, "<authTicketXml>", "</authTicketXml>");
        return StringEscapeUtils.unescapeHtml4(innerXml);
    }

}
