// Stand-in for the ESF client SDK's AWP action (confirm, decline, revoke), which no registry
// serves.
package ru.uss.esf.model.awp.version.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "awpAction", namespace = "v1.awp")
@XmlAccessorType(XmlAccessType.FIELD)
public class AwpActionV1 {

    private Long awpId;
    private String actionType;
    private String cause;
    private String originalDocumentSignature;
}
