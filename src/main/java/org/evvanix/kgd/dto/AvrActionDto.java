/*
 * Adds cause, action and the original document's signature to a status request. equals and
 * hashCode ignore the inherited fields.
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
public class AvrActionDto extends AvrStatusDto {

    private String cause;
    private String action;
    private String originalDocumentSignature;
}
