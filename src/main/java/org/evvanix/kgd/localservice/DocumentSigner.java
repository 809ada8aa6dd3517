/*
 * Produces detached and enveloped signatures with a credential read from a PKCS12 file. The
 * path-and-PIN form of signatureResponse loads the credential through EsfSignUtil and passes it to
 * the credential form. That form signs the UTF-8 bytes and Base64-encodes the result, and its
 * checked signing exceptions become RuntimeException. signatureXmlResponse instead parses the XML,
 * inserts an enveloped XML-DSig Signature under the root element and writes the whole document
 * back to a string. The class holds no state and cannot be instantiated.
 */
package org.evvanix.kgd.localservice;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.List;

import javax.security.auth.x500.X500PrivateCredential;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kz.gov.quaberex.kalkan.Storage;

import org.evvanix.kgd.EsfSignUtil;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class DocumentSigner {

    /**
     * Signs the data's UTF-8 bytes and returns the data with the Base64 signature and the Base64
     * certificate.
     */
    public static DocumentSignatureResponse signatureResponse(String data, X500PrivateCredential credential) throws SignatureException, CertificateEncodingException {
        // The signature bytes are turned into Base64 text for the response. A verifier must also
        // use UTF-8 bytes of the same string, or non-ASCII text such as Cyrillic will not verify.
        String signature = Base64.getEncoder().encodeToString(EsfSignUtil.sign(data.getBytes(StandardCharsets.UTF_8), credential));
        return new DocumentSignatureResponse(data, signature, EsfSignUtil.toBase64(credential.getCertificate()));
    }

    /**
     * Only the two checked exceptions of the credential form are wrapped here; anything thrown
     * while loading the credential passes through as it was thrown.
     */
    public static DocumentSignatureResponse signatureResponse(String data, String certificatePath, String certificatePin) {
        try {
            return signatureResponse(data, EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, certificatePath, certificatePin));
        } catch (SignatureException | CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the XML with an enveloped XML signature over the whole document, the signer's
     * certificate in its KeyInfo.
     */
    public static DocumentXmlSignatureResponse signatureXmlResponse(String xml, String certificatePath, String certificatePin) {
        try {
            X500PrivateCredential credential = EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, certificatePath, certificatePin);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // The XML signature API works on namespace-aware DOM nodes, so the parser is set to
            // namespace aware before parsing.
            documentBuilderFactory.setNamespaceAware(true);
            Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            // The empty URI refers to the whole document that holds the signature. The enveloped
            // transform drops the Signature element before digesting, so inserting it does not
            // change the SHA-256 digest. EsfServer.checkXmlSignature accepts only references of
            // this kind.
            Reference reference = signatureFactory.newReference("",
                    signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
                    List.of(signatureFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
            // Uses inclusive canonical XML without comments, and RSA with SHA-256 as the signature
            // method, which expects an RSA private key in the credential.
            SignedInfo signedInfo = signatureFactory.newSignedInfo(
                    signatureFactory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    signatureFactory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
            KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
            // KeyInfo carries the X.509 certificate so a verifier can take the public key from the
            // signature itself, as EsfServer.checkXmlSignature does.
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(List.of(keyInfoFactory.newX509Data(List.of(credential.getCertificate()))));
            // With the root element as parent, the Signature element is appended as its last
            // child; sign fills in the digest and signature value and changes the DOM in place.
            signatureFactory.newXMLSignature(signedInfo, keyInfo)
                    .sign(new DOMSignContext(credential.getPrivateKey(), document.getDocumentElement()));

            StringWriter writer = new StringWriter();
            // A default Transformer writes out the signed DOM without reformatting it; whitespace
            // added inside the root would change the digest and break validation.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return new DocumentXmlSignatureResponse(writer.toString());
        } catch (Exception e) {
            // Any failure (unreadable credential, malformed XML, signing or output) is rethrown
            // unchecked, with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }

    private DocumentSigner() {
    }
}
