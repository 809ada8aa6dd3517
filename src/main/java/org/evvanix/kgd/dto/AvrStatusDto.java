/*
 * Adds avrId to the shared fields. The all-args constructor sets only avrId.
 */
package org.evvanix.kgd.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class AvrStatusDto extends AvrRequestDto {

    private String avrId;

}
