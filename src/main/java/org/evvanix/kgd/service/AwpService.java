/*
 * Entry point for three AWP operations: upload, status change and status query. Each returns a
 * ResponseDto holding Base64 text with status OK, or the exception message with status ERROR.
 * Every operation first calls generateSession, which loads the caller's key, obtains and signs an
 * auth ticket and opens a session. The resulting AuthenticateParams then feed the signing services
 * or the status and error queries, and uploads also poll each accepted document's status. A static
 * block registers the Kalkan JCE provider when the class loads.
 */
package org.evvanix.kgd.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500PrivateCredential;
import javax.xml.validation.Schema;

import kz.gov.quaberex.kalkan.Storage;
import kz.gov.quaberex.kalkan.jce.provider.KalkanProvider;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.evvanix.kgd.EsfSignUtil;
import org.evvanix.kgd.dto.AvrActionDto;
import org.evvanix.kgd.dto.AvrRequestDto;
import org.evvanix.kgd.dto.AvrStatusDto;
import org.evvanix.kgd.dto.AvrUploadDto;
import org.evvanix.kgd.dto.ResponseDto;
import org.evvanix.kgd.localservice.AwpUploadResponse;
import org.evvanix.kgd.localservice.DocumentXmlSignatureRequest;
import org.evvanix.kgd.localservice.DocumentXmlSignatureResponse;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;

import ru.uss.core.utils.JAXBUtils;
import ru.uss.esf.model.awp.version.v1.AwpActionV1;
import ru.uss.esf.model.awp.version.v1.AwpV1;

@Service
public class AwpService {

    private static final Logger log = LogManager.getLogger(AwpService.class);


    private AuthTicketService authTicketService;

    private AwpUploadService awpUploadService;

    private SessionService sessionService;

    private AwpQueryStatusByIdService awpQueryStatusByIdService;

    private AwpQueryErrorByIdService awpQueryErrorByIdService;

    private AwpActionService awpActionService;


    static {
        // Runs once per class load, so the provider is registered before generateSession reads a
        // PKCS12 key.
        initializeKalkanLibrary();
    }

    public AwpService(AuthTicketService authTicketService, AwpUploadService awpUploadService, SessionService sessionService
            , AwpQueryStatusByIdService awpQueryStatusByIdService, AwpQueryErrorByIdService awpQueryErrorByIdService
            , AwpActionService awpActionService
    ) {
        this.authTicketService = authTicketService;

        this.awpUploadService = awpUploadService;

        this.sessionService = sessionService;

        this.awpQueryStatusByIdService = awpQueryStatusByIdService;

        this.awpQueryErrorByIdService = awpQueryErrorByIdService;

        this.awpActionService = awpActionService;
    }

    /**
     * The key is loaded first because both the certificate passed to closeSession and the ticket
     * signature come from it. The ticket, requested with a 5-minute lifetime, is signed before any
     * session call. closeSession is called with the Base64 certificate, and only then is a session
     * id requested with the signed ticket.
     */
    private AuthenticateParams generateSession(AvrRequestDto avrRequestDto) throws Exception {
        String iin = avrRequestDto.getIin();
        String tin = avrRequestDto.getTin();
        String esfPasswd = avrRequestDto.getEsfPasswd();
        String keyPath = avrRequestDto.getKeyPath();
        String keyPasswd = avrRequestDto.getKeyPasswd();
        X500PrivateCredential x500PrivateCredential = EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, keyPath, keyPasswd);
        String base64Cert = new String(Base64.getEncoder().encode(x500PrivateCredential.getCertificate().getEncoded()));

        String authTicketXml = authTicketService.getAuthTicketXml(iin, 5);
        DocumentXmlSignatureResponse documentXmlSignature =
                EsfSignUtil.generateDocumentXmlSignature(new DocumentXmlSignatureRequest(authTicketXml, keyPath, keyPasswd));

        sessionService.closeSession(iin, tin, esfPasswd, base64Cert);

        String sessionId = sessionService.getSessionId(iin, tin, esfPasswd, documentXmlSignature.getSignedXmlData());

        return new AuthenticateParams(sessionId, x500PrivateCredential);
    }

    public ResponseDto processUploadRequest(AvrUploadDto avrUploadDto) {
        try {
            // The MIME decoder accepts line breaks in the Base64 request text, and the bytes are
            // read as UTF-8.
            String decodedXml = new String(Base64.getMimeDecoder().decode(avrUploadDto.getRequestText()), StandardCharsets.UTF_8);

            // Binding to AwpV1 and marshalling back means the signed body is the re-serialised
            // document. Input that does not bind throws and ends in an ERROR response.
            AwpV1 awpV1 = JAXBUtils.toObject(decodedXml, AwpV1.class);
            String xml = JAXBUtils.toXml(awpV1, (Schema) null, true, true);

            AuthenticateParams authParams = generateSession(avrUploadDto);

            String awpUploadResponseXml = awpUploadService.work(authParams.sessionId, xml, authParams.x500PrivateCredential, "AwpWebService");
            // AtomicReference gives the lambda below a mutable holder. It starts as the raw upload
            // response, which is what gets returned unless accepted ids are found.
            AtomicReference<String> result = new AtomicReference<>(awpUploadResponseXml);
            // The response is parsed only when it has no faultstring and does contain
            // awpUploadResponse, both matched ignoring case.
            if (!StringUtils.containsAnyIgnoreCase(awpUploadResponseXml, "faultstring") && StringUtils.containsAnyIgnoreCase(awpUploadResponseXml, "awpUploadResponse")) {
                awpUploadResponseXml = StringUtils.substringBetween(awpUploadResponseXml, "<soap:Body>", "</soap:Body>");
                AwpUploadResponse awpUploadResponse = JAXBUtils.toObject(awpUploadResponseXml, AwpUploadResponse.class);

                if (!CollectionUtils.isEmpty(awpUploadResponse.getAcceptedList())) {
                    // Once accepted ids exist, the output is rebuilt as one response per id,
                    // concatenated in list order. For example, ids 7 and 9 where 9 failed give the
                    // status of 7 followed by the error of 9.
                    result.set("");
                    awpUploadResponse.getAcceptedList().forEach(acceptedResult -> {
                                try {
                                    Long awpId = acceptedResult.getAwpId();
                                    log.info("awpId: {}", awpId);
                                    // Each id waits 3000 ms before its status query, so three
                                    // accepted ids add at least 9 seconds to the call.
                                    Thread.sleep(3000);
                                    String awpQueryStatusById = awpQueryStatusByIdService.getAwpRequestXml(authParams.sessionId, awpId.toString());
                                    // A status response containing FAILED anywhere is replaced by
                                    // the error query's response for the same id.
                                    if (awpQueryStatusById != null && !awpQueryStatusById.isEmpty() && awpQueryStatusById.contains("FAILED")) {
                                        String awpErrorXml = awpQueryErrorByIdService.getAwpRequestXml(authParams.sessionId, awpId.toString());
                                        log.info("awpErrorXml: {}", awpErrorXml);
                                        awpQueryStatusById = awpErrorXml;
                                    } else log.info("awpQueryStatusById: {}", awpQueryStatusById);
                                    result.set(result.get() + awpQueryStatusById);
                                } catch (IOException | InterruptedException e) {
                                    // Checked exceptions cannot leave the lambda, so they are
                                    // wrapped; the outer catch still turns them into an ERROR
                                    // response.
                                    throw new RuntimeException(e);
                                }
                            }
                    );
                }
            }
            // AtomicReference.toString gives the held string, so this encodes the final result.
            String outBase64 = Base64Utils.encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));

            return ResponseDto.builder().responseText(outBase64).status("OK").build();
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.builder().responseText(e.getMessage()).status("ERROR").build();
        }
    }

    public ResponseDto processActionRequest(AvrActionDto avrActionDto) {
        try {

            // An empty or null cause yields an empty cause element. Otherwise the cause is passed
            // through escapeXml10 so characters such as & and < stay valid inside it.
            String actionXml = "<v1:awpAction xmlns:aawp=\"abstractAwp.awp\" xmlns:v1=\"v1.awp\"><awpId>" + avrActionDto.getAvrId() + "</awpId><actionType>" + avrActionDto.getAction() + "</actionType><cause>" +
                    (StringUtils.isEmpty(avrActionDto.getCause()) ? "" : StringEscapeUtils.escapeXml10(avrActionDto.getCause())) +
                    "</cause><originalDocumentSignature>" + avrActionDto.getOriginalDocumentSignature() + "</originalDocumentSignature></v1:awpAction>";

            // Parsing into AwpActionV1 and marshalling back requires the assembled XML to bind,
            // and yields the form that gets signed.
            AwpActionV1 actionAvr = JAXBUtils.toObject(actionXml, AwpActionV1.class);
            String xml = JAXBUtils.toXml(actionAvr, (Schema) null, true, true);

            AuthenticateParams authParams = generateSession(avrActionDto);

            // Unlike uploads, the action response is returned whole, with no parsing or follow-up
            // queries.
            String awpActionResponseXml = awpActionService.work(authParams.sessionId, xml, authParams.x500PrivateCredential, "AwpWebService");
            String outBase64 = Base64Utils.encodeToString(awpActionResponseXml.getBytes(StandardCharsets.UTF_8));
            return ResponseDto.builder().responseText(outBase64).status("OK").build();
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.builder().responseText(e.getMessage()).status("ERROR").build();
        }
    }

    public ResponseDto processStatusRequest(AvrStatusDto avrStatusDto) {
        try {

            AuthenticateParams authParams = generateSession(avrStatusDto);
            ResponseDto responseDto = new ResponseDto();
            responseDto.setStatus("OK");
            // Applies the same FAILED check as uploads, but for the single id from the request.
            // The chosen text is then Base64-encoded in place.
            String awpQueryStatusById = awpQueryStatusByIdService.getAwpRequestXml(authParams.sessionId, avrStatusDto.getAvrId());
            if (awpQueryStatusById != null && !awpQueryStatusById.isEmpty() && awpQueryStatusById.contains("FAILED")) {
                String awpErrorXml = awpQueryErrorByIdService.getAwpRequestXml(authParams.sessionId, avrStatusDto.getAvrId());
                responseDto.setResponseText(awpErrorXml);
                log.info("awpErrorXml: {}", awpErrorXml);
            } else {
                responseDto.setResponseText(awpQueryStatusById);
                log.info("awpQueryStatusById: {}", awpQueryStatusById);
            }
            // A null status response makes this throw, which the catch below reports as ERROR.
            String outBase64 = Base64Utils.encodeToString(responseDto.getResponseText().getBytes(StandardCharsets.UTF_8));
            responseDto.setResponseText(outBase64);
            return responseDto;
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.builder().responseText(e.getMessage()).status("ERROR").build();
        }
    }

    /**
     * Security.addProvider skips a provider whose name is already installed, so calling this again
     * adds no duplicate.
     */
    public static void initializeKalkanLibrary() {
        Security.addProvider(new KalkanProvider());
    }

    /**
     * Pairs the session id with the credential that opened it, so the same key signs the document
     * sent in that session.
     */
    record AuthenticateParams(String sessionId, X500PrivateCredential x500PrivateCredential) {

    }

}
