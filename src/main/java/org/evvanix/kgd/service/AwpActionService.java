/*
 * Builds the SOAP envelope for an AWP status change (awpChangeStatusRequest).
 * AwpAbstractService.work signs the action XML and then calls getAwpRequestXml here to place the
 * session id, signed body, signature and certificate into the template.
 */
package org.evvanix.kgd.service;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.evvanix.kgd.localservice.DocumentSignatureResponse;
import org.springframework.stereotype.Service;

@Service
public class AwpActionService extends AwpAbstractService {

    private static final Logger log = LogManager.getLogger(AwpActionService.class);

    private static final String AWP_ACTION_XML_PLACEHOLDER = "[AWP_ACTION_XML]";
    private static final String SESSION_ID_PLACEHOLDER = "[SESSION_ID_PLACEHOLDER]";
    private static final String CERTIFICATE_PLACEHOLDER = "[CERTIFICATE_PLACEHOLDER]";
    private static final String SIGNATURE_PLACEHOLDER = "[SIGNATURE_PLACEHOLDER]";


    /**
     * The action body goes inside a CDATA section, so "<![CDATA[[AWP_ACTION_XML]]]>" with a body
     * "<a/>" becomes "<![CDATA[<a/>]]>". The signature type is fixed to COMPANY.
     */
    private String XML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"v1.awp\">\n" +
            "   <soapenv:Header/>\n" +
            "   <soapenv:Body>\n" +
            "      <v1:awpChangeStatusRequest>\n" +
            "          <sessionId>[SESSION_ID_PLACEHOLDER]</sessionId>\n" +
            "         <awpActionInfoList>\n" +
            "            <awpActionInfo>\n" +
            "            <awpActionBody><![CDATA[[AWP_ACTION_XML]]]></awpActionBody>\n" +
            "               <signature>[SIGNATURE_PLACEHOLDER]</signature>\n" +
            "               <signatureType>COMPANY</signatureType>\n" +
            "              <certificate>[CERTIFICATE_PLACEHOLDER]</certificate>\n" +
            "            </awpActionInfo>\n" +
            "         </awpActionInfoList>\n" +
            "      </v1:awpChangeStatusRequest>\n" +
            "   </soapenv:Body>\n" +
            "</soapenv:Envelope>";


    /**
     * String.replace substitutes every occurrence, in the order session id, body, signature,
     * certificate. A null value from any getter throws NullPointerException.
     */
    @Override
    public String getAwpRequestXml(String sessionId, DocumentSignatureResponse documentSignatureResponse) {
        return XML
                .replace(SESSION_ID_PLACEHOLDER, sessionId)
                .replace(AWP_ACTION_XML_PLACEHOLDER, documentSignatureResponse.getSignedData())
                .replace(SIGNATURE_PLACEHOLDER, documentSignatureResponse.getSignature())
                .replace(CERTIFICATE_PLACEHOLDER, documentSignatureResponse.getCertificate());
    }
}
