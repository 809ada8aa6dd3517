// Stand-in for the ESF e-invoicing SOAP API (AuthService, SessionService, AwpWebService), which
// can't be had here. JDK only; it keeps its tickets, sessions and AWPs in memory, and answers
// what the service's request templates send and what its parsing reads.
// Start: java stubs/esf-server/EsfServer.java PORT PASSWORD
package esfserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EsfServer {

    private static final Map<String, String> ACTION_STATUSES = Map.of("CONFIRM", "CONFIRMED", "DECLINE", "DECLINED", "REVOKE", "REVOKED");

    private record Ticket(String iin, Instant expiresAt) {
    }

    private record Awp(String num, String status, String error) {
    }

    private static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final String password;
    // The server's one dispatcher thread handles every request, so plain maps serve.
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, String> sessionTins = new HashMap<>();
    private final Map<String, Awp> awps = new HashMap<>();
    private long lastAwpId;

    public EsfServer(int port, String password) throws IOException {
        this.password = password;
        // Bound to the loopback address only, unlike the public ESF service; port 0 takes any free
        // port, which getPort then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String service : List.of("AuthService", "SessionService", "AwpWebService")) {
            server.createContext("/" + service, exchange -> handle(service, exchange));
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(String service, HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Document request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = operation(service, request, firstChild((Element) request.getElementsByTagNameNS("*", "Body").item(0)));
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String operation(String service, Document request, Element operation) throws Exception {
        switch (service + "/" + operation.getLocalName()) {
            case "AuthService/createAuthTicketRequest":
                return createAuthTicket(operation);
            case "SessionService/createSessionSignedRequest":
                return createSession(request, operation);
            case "SessionService/closeSessionByCredentialsRequest":
                checkPassword(request);
                sessionTins.values().removeIf(text(operation, "tin")::equals);
                return "<esf:closeSessionByCredentialsResponse xmlns:esf=\"esf\"/>";
            case "AwpWebService/awpUploadRequest":
                return uploadAwps(operation);
            case "AwpWebService/awpQueryStatusByIdRequest":
                return queryAwps(operation, "awpQueryStatusByIdResponse", false);
            case "AwpWebService/awpQueryErrorByIdRequest":
                return queryAwps(operation, "awpQueryErrorByIdResponse", true);
            case "AwpWebService/awpChangeStatusRequest":
                return changeAwpStatus(operation);
            default:
                throw new Fault("Unknown operation " + operation.getLocalName() + " of " + service);
        }
    }

    private String createAuthTicket(Element operation) {
        String id = UUID.randomUUID().toString();
        String iin = text(operation, "iin");
        Instant expiresAt = Instant.now().plus(Long.parseLong(text(operation, "ttlInMinutes")), ChronoUnit.MINUTES);
        tickets.put(id, new Ticket(iin, expiresAt));
        String ticketXml = "<authTicket><id>" + id + "</id><iin>" + escape(iin) + "</iin><expiresAt>" + expiresAt + "</expiresAt></authTicket>";
        return "<esf:createAuthTicketResponse xmlns:esf=\"esf\"><authTicketXml>" + escape(ticketXml) + "</authTicketXml></esf:createAuthTicketResponse>";
    }

    private String createSession(Document request, Element operation) throws Exception {
        checkPassword(request);
        Document ticketXml = parse(text(operation, "signedAuthTicket"));
        checkXmlSignature(ticketXml);
        Ticket ticket = tickets.remove(text(ticketXml.getDocumentElement(), "id"));
        if (ticket == null || !ticket.iin().equals(text(request.getDocumentElement(), "Username"))) {
            throw new Fault("The auth ticket was not issued to this IIN, or was used already");
        }
        if (ticket.expiresAt().isBefore(Instant.now())) {
            throw new Fault("The auth ticket has expired");
        }
        String sessionId = UUID.randomUUID().toString();
        sessionTins.put(sessionId, text(operation, "tin"));
        return "<esf:createSessionSignedResponse xmlns:esf=\"esf\"><sessionId>" + sessionId + "</sessionId></esf:createSessionSignedResponse>";
    }

    private void checkPassword(Document request) throws Fault {
        if (!password.equals(text(request.getDocumentElement(), "Password"))) {
            throw new Fault("Wrong user name or password");
        }
    }

    /** An enveloped signature over the whole document, checked with the key of its certificate. */
    private static void checkXmlSignature(Document document) throws Exception {
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() == 0) {
            throw new Fault("The auth ticket is not signed");
        }
        DOMValidateContext context = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
                for (Object data : keyInfo == null ? List.of() : keyInfo.getContent()) {
                    for (Object item : data instanceof X509Data ? ((X509Data) data).getContent() : List.of()) {
                        if (item instanceof X509Certificate) {
                            PublicKey key = ((X509Certificate) item).getPublicKey();
                            return () -> key;
                        }
                    }
                }
                throw new KeySelectorException("No certificate in the signature");
            }
        }, signatures.item(0));
        XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        boolean wholeDocument = signature.getSignedInfo().getReferences().stream().allMatch(reference -> "".equals(reference.getURI()));
        if (!wholeDocument || !signature.validate(context)) {
            throw new Fault("The auth ticket's signature is not valid");
        }
    }

    private void checkSession(Element operation) throws Fault {
        if (!sessionTins.containsKey(text(operation, "sessionId"))) {
            throw new Fault("The session is not open");
        }
    }

    private String uploadAwps(Element operation) throws Exception {
        checkSession(operation);
        X509Certificate certificate = certificate(text(operation, "x509Certificate"));
        StringBuilder accepted = new StringBuilder();
        StringBuilder declined = new StringBuilder();
        for (Element awpInfo : children(operation, "awpInfo")) {
            String body = text(awpInfo, "awpBody");
            if (!signatureMatches(body, text(awpInfo, "signature"), certificate)) {
                declined.append("<awpUploadResult><errorText>The signature is not valid</errorText></awpUploadResult>");
                continue;
            }
            String num = text(parse(body).getDocumentElement(), "num");
            boolean duplicate = awps.values().stream().anyMatch(awp -> Objects.equals(awp.num(), num));
            String awpId = String.valueOf(++lastAwpId);
            awps.put(awpId, duplicate ? new Awp(num, "FAILED", "An AWP with the number " + num + " exists already") : new Awp(num, "CREATED", null));
            accepted.append("<awpUploadResult><awpId>").append(awpId).append("</awpId></awpUploadResult>");
        }
        return "<v1:awpUploadResponse xmlns:v1=\"v1.awp\"><acceptedList>" + accepted + "</acceptedList><declinedList>" + declined
                + "</declinedList></v1:awpUploadResponse>";
    }

    private String queryAwps(Element operation, String responseName, boolean errors) throws Fault {
        checkSession(operation);
        StringBuilder items = new StringBuilder();
        for (Element id : children(operation, "id")) {
            String awpId = id.getTextContent();
            Awp awp = awps.get(awpId);
            if (awp == null) {
                throw new Fault("No AWP with the id " + awpId);
            }
            if (!errors) {
                items.append("<awpStatusInfo><awpId>").append(awpId).append("</awpId><status>").append(awp.status()).append("</status></awpStatusInfo>");
            } else if (awp.error() != null) {
                items.append("<awpErrorInfo><awpId>").append(awpId).append("</awpId><errorText>").append(escape(awp.error())).append("</errorText></awpErrorInfo>");
            }
        }
        return "<v1:" + responseName + " xmlns:v1=\"v1.awp\"><awpInfoList>" + items + "</awpInfoList></v1:" + responseName + ">";
    }

    private String changeAwpStatus(Element operation) throws Exception {
        checkSession(operation);
        StringBuilder accepted = new StringBuilder();
        StringBuilder declined = new StringBuilder();
        for (Element actionInfo : children(operation, "awpActionInfo")) {
            String body = text(actionInfo, "awpActionBody");
            Element action = parse(body).getDocumentElement();
            String awpId = text(action, "awpId");
            String actionType = text(action, "actionType");
            String reason = !signatureMatches(body, text(actionInfo, "signature"), certificate(text(actionInfo, "certificate")))
                    ? "The signature is not valid"
                    : !awps.containsKey(awpId) ? "No AWP with the id " + awpId
                    : !ACTION_STATUSES.containsKey(actionType) ? "Unknown action type " + actionType : null;
            if (reason == null) {
                Awp awp = awps.get(awpId);
                awps.put(awpId, new Awp(awp.num(), ACTION_STATUSES.get(actionType), awp.error()));
                accepted.append("<awpActionResult><awpId>").append(awpId).append("</awpId><status>").append(ACTION_STATUSES.get(actionType))
                        .append("</status></awpActionResult>");
            } else {
                declined.append("<awpActionResult><awpId>").append(escape(String.valueOf(awpId))).append("</awpId><reason>").append(escape(reason))
                        .append("</reason></awpActionResult>");
            }
        }
        return "<v1:awpChangeStatusResponse xmlns:v1=\"v1.awp\"><acceptedList>" + accepted + "</acceptedList><declinedList>" + declined
                + "</declinedList></v1:awpChangeStatusResponse>";
    }

    private static boolean signatureMatches(String data, String signatureBase64, X509Certificate certificate) {
        try {
            Signature signature = Signature.getInstance(certificate.getSigAlgName());
            signature.initVerify(certificate);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(signatureBase64));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static X509Certificate certificate(String base64) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static List<Element> children(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** The text of the first element of that local name below the parent, or null. */
    private static String text(Element parent, String localName) {
        List<Element> elements = children(parent, localName);
        return elements.isEmpty() ? null : elements.get(0).getTextContent();
    }

    private static Element firstChild(Element parent) throws Fault {
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new Fault("The SOAP body is empty");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        EsfServer server = new EsfServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("ESF stand-in listening on http://localhost:" + server.getPort() + "/");
    }
}
