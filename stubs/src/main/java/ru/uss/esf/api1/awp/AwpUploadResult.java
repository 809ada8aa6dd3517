// Stand-in for the ESF client SDK's AWP upload result, which no registry serves.
package ru.uss.esf.api1.awp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AwpUploadResult {

    private Long awpId;

    public Long getAwpId() {
        return awpId;
    }
}
