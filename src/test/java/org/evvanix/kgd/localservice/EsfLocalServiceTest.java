/*
 * Tests EsfLocalService's signing operations with the PKCS12 key file, checking each output
 * against the certificate from that same file. Detached signatures are checked by verifies, which
 * runs the certificate's own signature algorithm over the UTF-8 bytes. The XML case is checked
 * with the JDK XML signature validator. The last test calls EsfSignUtil directly to check the
 * error code given for a wrong key password.
 */
package org.evvanix.kgd.localservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import kz.gov.quaberex.kalkan.Storage;
import kz.gov.quaberex.provider.exception.ProviderUtilException;
import kz.gov.quaberex.provider.exception.ProviderUtilExceptionCode;

import org.evvanix.kgd.EsfSignUtil;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class EsfLocalServiceTest {

    private static final String KEY_PATH = "stubs/test-key.p12";
    private static final String KEY_PIN = "testpass";

    /**
     * The service is created directly, without a Spring context.
     */
    private final EsfLocalService service = new EsfLocalService();
    /**
     * Read for each test instance from the same file the service signs with, so its public key
     * must match the signing key.
     */
    private final X509Certificate certificate = EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, KEY_PATH, KEY_PIN).getCertificate();

    @Test
    void generateSignatureSignsEachInvoiceInInputOrderAndRejectsAnUnknownVersion() throws Exception {
        // Listed out of numeric order, so the check below shows the results follow input order
        // rather than sorted invoice numbers.
        List<String> invoices = List.of(invoice("INV-2"), invoice("INV-1"));
        SignatureResponse response = service.generateSignature(new SignatureRequest(KEY_PATH, KEY_PIN, "InvoiceV1", invoices));

        assertEquals(List.of("INV-2", "INV-1"),
                response.getInvoiceHashList().stream().map(InvoiceHash::getInvoiceNum).collect(Collectors.toList()));
        for (int i = 0; i < invoices.size(); i++) {
            // Each signature covers the whole invoice body text and is matched to it by position.
            assertTrue(verifies(invoices.get(i), response.getInvoiceHashList().get(i).getSignature()));
        }
        // InvoiceV9 is not a version the service accepts, so the whole call must throw.
        assertThrows(RuntimeException.class,
                () -> service.generateSignature(new SignatureRequest(KEY_PATH, KEY_PIN, "InvoiceV9", invoices)));
    }

    @Test
    void generateDocumentSignatureSignsTheData() throws Exception {
        // Cyrillic text checks that signing and verifying both use UTF-8 bytes; any other charset
        // would produce different bytes and fail verification.
        DocumentSignatureResponse response = service.generateDocumentSignature(new DocumentSignatureRequest("данные", KEY_PATH, KEY_PIN));

        assertEquals("данные", response.getSignedData());
        assertTrue(verifies("данные", response.getSignature()));
    }

    @Test
    void generateDocumentXmlSignatureEnvelopesAValidSignature() throws Exception {
        DocumentXmlSignatureResponse response = service.generateDocumentXmlSignature(
                new DocumentXmlSignatureRequest("<authTicket><id>1</id></authTicket>", KEY_PATH, KEY_PIN));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response.getSignedXmlData())));
        // The validator is given the certificate's public key directly, not the key from the
        // signature's KeyInfo, so it proves the signer used this key pair.
        DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(certificate.getPublicKey()),
                document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        // validate checks both the reference digest, after the enveloped transform, and the
        // signature value.
        assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
    }

    @Test
    void signIdListsSignTheXmlTheyReturn() throws Exception {
        ListSignatureResponse ids = service.signIdList(new ListSignatureRequest(List.of(7L, 8L), KEY_PATH, KEY_PIN));
        // Ids appear as sibling id elements in list order.
        assertTrue(ids.getSignedXmlData().contains("<id>7</id><id>8</id>"));
        assertTrue(verifies(ids.getSignedXmlData(), ids.getSignature()));

        ListSignatureResponse withReasons = service.signIdWithReasonList(
                new ListWithReasonSignatureRequest(Map.of(7L, "late & wrong"), KEY_PATH, KEY_PIN));
        // The ampersand must be escaped in the XML, and the signature must cover the escaped text
        // exactly as returned.
        assertTrue(withReasons.getSignedXmlData().contains("<id>7</id><reason>late &amp; wrong</reason>"));
        assertTrue(verifies(withReasons.getSignedXmlData(), withReasons.getSignature()));
    }

    @Test
    void aWrongKeyPasswordIsReportedAsSuch() {
        // The PIN is passed as a char array. A wrong password must give the specific
        // WRONG_KEYSTORE_PASSWORD code rather than a generic failure.
        ProviderUtilException e = assertThrows(ProviderUtilException.class,
                () -> EsfSignUtil.getKeyStore(Storage.PKCS12, KEY_PATH, "wrong".toCharArray()));
        assertEquals(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, e.getCode());
    }

    private static String invoice(String num) {
        return "<v1:invoice xmlns:v1=\"v1.esf\"><num>" + num + "</num></v1:invoice>";
    }

    private boolean verifies(String data, String signatureBase64) throws Exception {
        // Passes only if the service signs with the algorithm named in the certificate.
        Signature signature = Signature.getInstance(certificate.getSigAlgName());
        signature.initVerify(certificate);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // The basic Base64 decoder rejects line breaks, so the service must return unwrapped
        // Base64.
        return signature.verify(Base64.getDecoder().decode(signatureBase64));
    }
}
