/*
 * Carries a status and a text back from the controller endpoints; the tests expect "OK" with a
 * Base64 reply, or "ERROR" with the fault message.
 */
package org.evvanix.kgd.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ResponseDto {

    private String status;
    private String responseText;
}
