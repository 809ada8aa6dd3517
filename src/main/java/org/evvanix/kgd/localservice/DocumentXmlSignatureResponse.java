/*
 * A Lombok data holder with the signed XML text produced from an XML signature request.
 */
package org.evvanix.kgd.localservice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentXmlSignatureResponse {

    private String signedXmlData;
}
