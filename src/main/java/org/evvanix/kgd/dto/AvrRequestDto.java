/*
 * Fields shared by every request: iin, tin, esfPasswd, and a key path with its password. Lombok
 * generates the accessors.
 */
package org.evvanix.kgd.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AvrRequestDto {

    private String iin;
    private String tin;
    private String esfPasswd;
    private String keyPath;
    private String keyPasswd;

}
