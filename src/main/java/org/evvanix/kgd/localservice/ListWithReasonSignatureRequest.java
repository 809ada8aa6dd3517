/*
 * Input to signIdWithReasonList. Because it is a map, it holds at most one reason per id; each
 * reason is XML-escaped, so "&" becomes "&amp;".
 */
package org.evvanix.kgd.localservice;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Invoice ids with their reasons, keyed by id, to be signed as one XML list.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ListWithReasonSignatureRequest {
    private Map<Long, String> signableData;
    private String certificatePath;
    private String certificatePin;
}
