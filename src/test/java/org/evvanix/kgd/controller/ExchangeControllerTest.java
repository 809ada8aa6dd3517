/*
 * Runs the Spring Boot application on a random port against a local EsfServer and calls the
 * controller's AWP endpoints over HTTP. The server is started in the @DynamicPropertySource method
 * so its port is known before the context reads user.config.root-url, and it is stopped once after
 * all tests. Every request is built through withCredentials and sent by post. okText asserts an OK
 * status and Base64-decodes the reply, and awpId takes the first id out of that text.
 */
package org.evvanix.kgd.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.evvanix.kgd.dto.AvrActionDto;
import org.evvanix.kgd.dto.AvrRequestDto;
import org.evvanix.kgd.dto.AvrStatusDto;
import org.evvanix.kgd.dto.AvrUploadDto;
import org.evvanix.kgd.dto.ResponseDto;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import esfserver.EsfServer;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExchangeControllerTest {

    private static final String ESF_PASSWORD = "esf-password";

    private static EsfServer esfServer;

    @Autowired
    private TestRestTemplate restTemplate;

    @DynamicPropertySource
    static void startEsfServer(DynamicPropertyRegistry registry) throws IOException {
        esfServer = new EsfServer(0, ESF_PASSWORD);
        registry.add("user.config.root-url", () -> "http://localhost:" + esfServer.getPort() + "/");
    }

    @AfterAll
    static void stopEsfServer() {
        esfServer.stop();
    }

    @Test
    void uploadAvrCreatesTheAwpAndFailsADuplicateNumber() {
        // A random number keeps this test independent of AWPs that other tests leave in the shared
        // server.
        String num = UUID.randomUUID().toString();
        assertTrue(okText(upload(num)).contains("<status>CREATED</status>"));

        // The second upload with the same number still gets an id; the duplicate only shows up
        // later as the error text that statusAvr returns.
        String duplicateId = awpId(okText(upload(num)));
        AvrStatusDto status = withCredentials(new AvrStatusDto(duplicateId), ESF_PASSWORD);
        assertTrue(okText(post("statusAvr", status)).contains("An AWP with the number " + num + " exists already"));
    }

    @Test
    void actionAvrConfirmsTheAwp() {
        String awpId = awpId(okText(upload(UUID.randomUUID().toString())));

        // Sent for the AWP uploaded just above; the reply's accepted list must start with that id.
        AvrActionDto action = withCredentials(new AvrActionDto("agreed", "CONFIRM", "c2lnbmF0dXJl"), ESF_PASSWORD);
        action.setAvrId(awpId);
        assertTrue(okText(post("actionAvr", action)).contains("<acceptedList><awpActionResult><awpId>" + awpId + "</awpId>"));

        // A follow-up status query checks that the server stored the CONFIRM action as CONFIRMED.
        assertTrue(okText(post("statusAvr", withCredentials(new AvrStatusDto(awpId), ESF_PASSWORD))).contains("<status>CONFIRMED</status>"));
    }

    @Test
    void aWrongEsfPasswordGivesTheFaultText() {
        // A wrong ESF password makes the server return a fault. The controller reports it as
        // ERROR, with the fault string as plain text rather than Base64.
        ResponseDto response = post("statusAvr", withCredentials(new AvrStatusDto("1"), "wrong"));

        assertEquals("ERROR", response.getStatus());
        assertEquals("Wrong user name or password", response.getResponseText());
    }

    private ResponseDto upload(String num) {
        // Minimal AWP body: the server reads only its num element. It is sent Base64-encoded
        // inside the upload DTO.
        String awp = "<v1:awp xmlns:v1=\"v1.awp\"><num>" + num + "</num><date>2026-12-15</date></v1:awp>";
        return post("uploadAvr", withCredentials(new AvrUploadDto(Base64.getEncoder().encodeToString(awp.getBytes(StandardCharsets.UTF_8))), ESF_PASSWORD));
    }

    private ResponseDto post(String endpoint, AvrRequestDto request) {
        return restTemplate.postForObject("/controller/" + endpoint, request, ResponseDto.class);
    }

    /**
     * Puts the same identity and key file on any request type; only the ESF password varies
     * between tests, so that a wrong one can provoke the fault.
     */
    private static <T extends AvrRequestDto> T withCredentials(T request, String esfPassword) {
        request.setIin("123456789012");
        request.setTin("123456789012");
        request.setEsfPasswd(esfPassword);
        request.setKeyPath("stubs/test-key.p12");
        request.setKeyPasswd("testpass");
        return request;
    }

    private static String okText(ResponseDto response) {
        // The response text is the assertion message, so a failed OK check shows the error the
        // controller returned.
        assertEquals("OK", response.getStatus(), response.getResponseText());
        return new String(Base64.getDecoder().decode(response.getResponseText()), StandardCharsets.UTF_8);
    }

    private static String awpId(String reply) {
        // Takes the text of the first awpId element only, or null when the reply has none.
        return StringUtils.substringBetween(reply, "<awpId>", "</awpId>");
    }
}
