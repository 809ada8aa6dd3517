// Stand-in for the ESF client SDK's invoice base class, which no registry serves.
package ru.uss.esf.model.invoice.abstractinvoice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractInvoice {

    private String num;
    @XmlTransient
    private String version;

    public String getNum() {
        return num;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
