/*
 * Exposes three JSON POST endpoints under /controller for upload, action and status requests. Each
 * passes its body straight to AwpService and wraps the returned ResponseDto in 200 OK.
 */
package org.evvanix.kgd.controller;

import org.evvanix.kgd.dto.AvrActionDto;
import org.evvanix.kgd.dto.AvrStatusDto;
import org.evvanix.kgd.dto.AvrUploadDto;
import org.evvanix.kgd.dto.ResponseDto;
import org.evvanix.kgd.service.AwpService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/controller")
public class ExchangeController {

    @Autowired
    private AwpService awpService;

    /**
     * The body must be application/json. It maps onto AvrUploadDto, which includes the key and
     * password fields inherited from AvrRequestDto.
     */
    @PostMapping(value = "/uploadAvr", consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ResponseDto> acceptUploadAvrRequest(@RequestBody AvrUploadDto avrUploadDto) {
        return ResponseEntity.ok(awpService.processUploadRequest(avrUploadDto));
    }

    /**
     * The body maps onto AvrActionDto: the status fields plus cause, action and
     * originalDocumentSignature.
     */
    @PostMapping(value = "/actionAvr", consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ResponseDto> acceptActionAvrRequest(@RequestBody AvrActionDto avrActionDto) {
        return ResponseEntity.ok(awpService.processActionRequest(avrActionDto));
    }

    @PostMapping(value = "/statusAvr", consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ResponseDto> acceptStatusAvrRequest(@RequestBody AvrStatusDto avrStatusDto) {
        return ResponseEntity.ok(awpService.processStatusRequest(avrStatusDto));
    }


}
