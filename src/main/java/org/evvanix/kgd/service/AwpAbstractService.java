/*
 * Signs an AWP document, checks the signature and certificate, wraps the result in a SOAP envelope
 * and posts it. work drives the sequence: DocumentSigner signs the XML, and verify checks the
 * signature and starts an OCSP status query. The signing response's fields are then rewritten as
 * text, the subclass's getAwpRequestXml builds the envelope, and post hands it to the injected
 * SenderService under the given method name. Subclasses supply only the envelope template and
 * reach senderService through this class.
 */
package org.evvanix.kgd.service;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.x500.X500PrivateCredential;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.evvanix.kgd.localservice.DocumentSignatureResponse;
import org.evvanix.kgd.localservice.DocumentSigner;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.ussgroup.security.trusty.TrustyCertificateValidator;
import ru.ussgroup.security.trusty.TrustySignatureVerifier;
import ru.ussgroup.security.trusty.TrustyUtils;
import ru.ussgroup.security.trusty.certpath.TrustyAsyncCertPathValidatorImpl;
import ru.ussgroup.security.trusty.certpath.TrustyCertPathValidatorImpl;
import ru.ussgroup.security.trusty.exception.TrustyOCSPCertificateException;
import ru.ussgroup.security.trusty.exception.TrustyOCSPNonceException;
import ru.ussgroup.security.trusty.exception.TrustyOCSPNotAvailableException;
import ru.ussgroup.security.trusty.exception.TrustyOCSPUnknownProblemException;
import ru.ussgroup.security.trusty.ocsp.kalkan.KalkanOCSPValidator;
import ru.ussgroup.security.trusty.repository.TrustyKeyStoreRepository;
import ru.ussgroup.security.trusty.utils.SignedData;
import ru.ussgroup.security.trusty.utils.VerifiedData;

@Service
public abstract class AwpAbstractService {

    private static final Logger log = LogManager.getLogger(AwpAbstractService.class);
    @Autowired
    private SenderService senderService;

    /**
     * Builds a fresh truststore repository and validator chain on every call, verifies the single
     * signed item and returns its result. The pass/fail verdict is only logged here, not thrown.
     */
    public static VerifiedData verify(SignedData signedData) throws UnknownHostException, TrustyOCSPNotAvailableException, TrustyOCSPNonceException, TrustyOCSPCertificateException, TrustyOCSPUnknownProblemException {
        String NUC_IP = "195.12.123.42";

        String NUC_URL = "http://ocsp.quaberex.gov.kz/ocsp/";

        // The same repository, loaded from this classpath path, feeds both the cert-path validator
        // and the OCSP validator.
        TrustyKeyStoreRepository myTrustyKeyStoreRepository = new TrustyKeyStoreRepository("/truststore_cacerts.jks");
        KalkanOCSPValidator kalkanOCSPValidator = new KalkanOCSPValidator(NUC_URL, NUC_IP, myTrustyKeyStoreRepository);
        // trusty CertPathValidator
        TrustySignatureVerifier trustySignatureVerifier = new TrustySignatureVerifier(new TrustyCertificateValidator(
                new TrustyAsyncCertPathValidatorImpl(new TrustyCertPathValidatorImpl(myTrustyKeyStoreRepository)),
                kalkanOCSPValidator));

        // signature verification
        List<VerifiedData> verify = trustySignatureVerifier.verify(Arrays.asList(signedData));
        log.info("Signature verification: {}", verify.get(0).isValid() ? "PASSED" : "FAILED");

        // Certificate status check by OCSP responder
        kalkanOCSPValidator
                .validateAsync(new HashSet<>(Arrays.asList(signedData.getCert())))
                .thenAcceptAsync(trustyOCSPValidationResult -> trustyOCSPValidationResult.getStatuses().forEach((k, v) -> {

                    // Runs in the asynchronous OCSP callback, once per certificate status. The map
                    // turns status codes 1, 2 and 3 into the labels logged below; any other code
                    // logs null.
                    HashMap<Integer, String> resMap = new HashMap<>();
                    resMap.put(1, "GOOD");
                    resMap.put(2, "REVOKED");
                    resMap.put(3, "UNKNOWN");

                    log.info("Trusty OCSP validation result: {}", resMap.get(v.getStatus()));
                }));
        // Returned without waiting for the OCSP check started above, so that check's outcome never
        // reaches the caller.
        return verify.get(0);
    }

    /**
     * The DocumentSignatureResponse is reused as the carrier into getAwpRequestXml, so its three
     * fields are overwritten with text forms before the envelope is built. Signing, parsing or
     * sending failures propagate as the declared exceptions.
     */
    public String work(String sessionId, String xml, X500PrivateCredential x500PrivateCredential, String methodName) throws IOException, TrustyOCSPNotAvailableException, TrustyOCSPUnknownProblemException, TrustyOCSPNonceException, TrustyOCSPCertificateException, CertificateEncodingException, SignatureException, CertificateParsingException {
        DocumentSignatureResponse documentSignatureResponse =
                DocumentSigner.signatureResponse(xml, x500PrivateCredential);
        SignedData signedData =
                new SignedData(documentSignatureResponse.getSignedData(),
                        documentSignatureResponse.getSignature(),
                        TrustyUtils.loadFromString(documentSignatureResponse.getCertificate()));
        VerifiedData verifiedData = verify(signedData);

        // The verifier's signature bytes and the certificate are both Base64-encoded so they can
        // go straight into element text in the envelope.
        documentSignatureResponse.setSignature(Base64.getEncoder().encodeToString(verifiedData.getSignedData().getSignature()));
        documentSignatureResponse.setCertificate(TrustyUtils.toBase64(signedData.getCert()));

        // The signed payload bytes are decoded as UTF-8 and become the document body the subclass
        // embeds.
        documentSignatureResponse.setSignedData(new String(signedData.getData(), StandardCharsets.UTF_8));
        String requestXml = getAwpRequestXml(sessionId, documentSignatureResponse);
        return post(methodName, requestXml);
    }

    /**
     * Each request type implements this. It receives the rewritten response, whose signedData,
     * signature and certificate are all strings.
     */
    public abstract String getAwpRequestXml(String sessionId, DocumentSignatureResponse documentSignatureResponse);

    /**
     * Delegates straight to SenderService; work ends here with the raw response text.
     */
    public String post(String methodName, String xml) throws IOException {
        return senderService.post(methodName, xml);
    }
}
