/*
 * Input to EsfLocalService.signIdList. The test shows ids 7 and 8 written, in list order, as
 * <id>7</id><id>8</id> in the signed XML.
 */
package org.evvanix.kgd.localservice;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Invoice ids to be signed as one XML list.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ListSignatureRequest {
    private List<Long> signableData;
    private String certificatePath;
    private String certificatePin;
}
