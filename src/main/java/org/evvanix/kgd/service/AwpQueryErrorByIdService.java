/*
 * Asks the "AwpWebService" endpoint for the error details of one AWP id within an open session.
 * getAwpRequestXml fills the template and posts it through SenderService, returning the raw SOAP
 * response unparsed.
 */
package org.evvanix.kgd.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AwpQueryErrorByIdService {

    private static final String AWP_ID_PLACEHOLDER = "[AWP_ID]";
    private static final String SESSION_ID_PLACEHOLDER = "[SESSION_ID_PLACEHOLDER]";

    @Autowired
    private SenderService senderService;

    private String XML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"v1.awp\">\n" +
            "   <soapenv:Header/>\n" +
            "   <soapenv:Body>\n" +
            "      <v1:awpQueryErrorByIdRequest >\n" +
            "         <sessionId>[SESSION_ID_PLACEHOLDER]</sessionId>\n" +
            "         <idList>\n" +
            "            <id>[AWP_ID]</id>\n" +
            "         </idList>\n" +
            "      </v1:awpQueryErrorByIdRequest >\n" +
            "   </soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Both placeholders are replaced wherever they occur. The template holds a single id element,
     * so one call queries one document.
     */
    private String getAwpRequestXmlRequest(String sessionId, String awpId) {
        return XML
                .replace(SESSION_ID_PLACEHOLDER, sessionId)
                .replace(AWP_ID_PLACEHOLDER, awpId);
    }

    /**
     * Returns the posted response, not the request, despite the name. IOException from sending
     * propagates to the caller.
     */
    public String getAwpRequestXml(String sessionId, String awpId) throws IOException {
        return senderService.post("AwpWebService", getAwpRequestXmlRequest(sessionId, awpId));
    }
}
