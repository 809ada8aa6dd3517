/*
 * Adds requestText to the shared fields. equals and hashCode ignore the inherited fields.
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
public class AvrUploadDto extends AvrRequestDto {

    private String requestText;

}
