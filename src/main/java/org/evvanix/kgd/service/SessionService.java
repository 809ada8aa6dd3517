/*
 * Opens and closes a session by filling text placeholders in SOAP templates and posting the result
 * through SenderService to the "SessionService" method. The shared envelope carries a WS-Security
 * UsernameToken holding the IIN and password. An operation body is spliced into its [BODY] slot
 * first, then operation-specific placeholders are filled, and finally the IIN, TIN and password
 * common to both. getSessionId pulls the session id out of the reply or raises the fault text,
 * while closeSession discards the reply.
 */
package org.evvanix.kgd.service;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionService {

    private static final String IIN_PLACEHOLDER = "[IIN]";
    private static final String TIN_PLACEHOLDER = "[TIN]";
    private static final String PASSWD_PLACEHOLDER = "[PASSWD]";
    private static final String SIGNED_AUTH_TICKET_PLACEHOLDER = "[SIGNED_AUTH_TICKET]";
    private static final String BODY_PLACEHOLDER = "[BODY]";
    private static final String X509_CERTIFICATE_PLACEHOLDER = "[X509_CERTIFICATE]";
    private static final String BUSINESS_PROFILE_TYPE_PLACEHOLDER = "[BUSINESS_PROFILE_TYPE]";
    private static final List<String> BUSINESS_PROFILE_LIST = Arrays.asList(
            "ADMIN_ENTERPRISE",
            "USER",
            "ENTREPRENEUR",
            "ENTREPRENEUR_USER",
            "INDIVIDUAL",
            "LAWYER",
            "BAILIFF",
            "MEDIATOR",
            "NOTARY",
            "LAWYER_USER",
            "BAILIFF_USER",
            "MEDIATOR_USER",
            "NOTARY_USER",
            "PROJECT_ADMIN",
            "PROJECT_USER"
    );
    public static String currentSessionId = null;

    @Autowired
    private SenderService senderService;

    /**
     * Envelope template whose placeholders are replaced by plain string substitution, so inserted
     * values go into the XML verbatim, without escaping.
     */
    private String XML = "   <soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:esf=\"esf\">\n" +
            "   <soapenv:Header>\n" +
            "      <wsse:Security soapenv:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n" +
            "         <wsse:UsernameToken wsu:Id=\"UsernameToken-664678CEF9FFC67AD214168421472821\">\n" +
            "            <wsse:Username>" + IIN_PLACEHOLDER + "</wsse:Username>\n" +
            "            <wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + PASSWD_PLACEHOLDER + "</wsse:Password>\n" +
            "         </wsse:UsernameToken>\n" +
            "      </wsse:Security>\n" +
            "   </soapenv:Header>\n" +
            "   <soapenv:Body>\n"
            + BODY_PLACEHOLDER +
            "   </soapenv:Body>\n" +
            "</soapenv:Envelope>\n";

    /**
     * The profile type is fixed here rather than filled in, and the ticket sits in CDATA so its
     * own markup reaches the server as text.
     */
    private static final String CREATE_SESSION_BODY_XML = "      <esf:createSessionSignedRequest>\n" +
            "         <tin>" + TIN_PLACEHOLDER + "</tin>\n" +
            "         <businessProfileType>ADMIN_ENTERPRISE</businessProfileType>\n" +
            "         <signedAuthTicket><![CDATA[" + SIGNED_AUTH_TICKET_PLACEHOLDER + "]]></signedAuthTicket>\n" +
            "      </esf:createSessionSignedRequest>\n";

    /**
     * Unlike the create body, the profile type is a placeholder, filled by
     * getCloseSessionRequestXml from its caller.
     */
    private static final String CLOSE_SESSION_BODY_XML = "      <esf:closeSessionByCredentialsRequest>\n" +
            "         <tin>" + TIN_PLACEHOLDER + "</tin>\n" +
            "         <businessProfileType>" + BUSINESS_PROFILE_TYPE_PLACEHOLDER + "</businessProfileType>\n" +
            "         <x509Certificate>" + X509_CERTIFICATE_PLACEHOLDER + "</x509Certificate>\n" +
            "      </esf:closeSessionByCredentialsRequest>\n";

    /**
     * String.replace substitutes every occurrence; TIN appears only inside the body templates, so
     * the body must already be spliced in before this call.
     */
    private String getSessionRequestXml(String iin, String tin, String passwd, String operXml) {
        return operXml.replace(IIN_PLACEHOLDER, iin)
                .replace(TIN_PLACEHOLDER, tin)
                .replace(PASSWD_PLACEHOLDER, passwd);
    }

    private String getCreateSessionRequestXml(String iin, String tin, String passwd, String signedAuthTicket) {
        // BODY must be replaced first: the ticket placeholder exists only in the body template, so
        // reversing the order would leave it unfilled.
        String requestXml = XML.replace(BODY_PLACEHOLDER, CREATE_SESSION_BODY_XML)
                .replace(SIGNED_AUTH_TICKET_PLACEHOLDER, signedAuthTicket);
        return getSessionRequestXml(iin, tin, passwd, requestXml);
    }

    private String getCloseSessionRequestXml(String iin, String tin, String passwd, String x509Base64, String businessProfileType) {
        String requestXml = XML.replace(BODY_PLACEHOLDER, CLOSE_SESSION_BODY_XML)
                .replace(X509_CERTIFICATE_PLACEHOLDER, x509Base64)
                .replace(BUSINESS_PROFILE_TYPE_PLACEHOLDER, businessProfileType);
        return getSessionRequestXml(iin, tin, passwd, requestXml);
    }

    public String getSessionId(String iin, String tin, String passwd, String signedAuthTicket) throws IOException {
        String rawXml = senderService.post("SessionService", getCreateSessionRequestXml(iin, tin, passwd, signedAuthTicket));
        // Returns null when the reply has no sessionId element, for example on a fault.
        String sessionId = StringUtils.substringBetween(rawXml, "<sessionId>", "</sessionId>");
        // A case-insensitive match anywhere in the reply takes precedence over any extracted id;
        // if the faultstring element is missing, the exception message is null.
        if (StringUtils.containsAnyIgnoreCase(rawXml, "faultstring")) {
            throw new RuntimeException(StringUtils.substringBetween(rawXml, "<faultstring>", "</faultstring>"));
        }
        return sessionId;
    }

    public void closeSession(String iin, String tin, String passwd, String x509Base64) throws IOException {
        // Uses the same profile type as session creation; since the reply is ignored, only a
        // transport IOException signals failure.
        senderService.post("SessionService", getCloseSessionRequestXml(iin, tin, passwd, x509Base64, "ADMIN_ENTERPRISE"));
    }
}
