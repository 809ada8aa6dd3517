/*
 * A JAXB root element in the "v1.awp" namespace that reports upload results as two lists, accepted
 * and declined. Field access means JAXB reads the fields directly. Both lists start empty, so the
 * getters return null only after a setter is given null.
 */
package org.evvanix.kgd.localservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import ru.uss.esf.api1.awp.AwpUploadResult;

@XmlRootElement(name = "awpUploadResponse", namespace = "v1.awp")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "awpUploadResponse")
public class AwpUploadResponse {

    /**
     * With no name given, the wrapper takes the field's name. Entries in both lists share the
     * element name awpUploadResult, so only the wrapper tells accepted results from declined ones.
     */
    @XmlElementWrapper(required = true)
    @XmlElement(name = "awpUploadResult")
    protected List<AwpUploadResult> acceptedList = new ArrayList<>();
    @XmlElementWrapper(required = true)
    @XmlElement(name = "awpUploadResult")
    protected List<AwpUploadResult> declinedList = new ArrayList<>();

    public List<AwpUploadResult> getAcceptedList() {
        return acceptedList;
    }

    /**
     * Stores the caller's list reference as given; later changes to that list show up in this
     * response.
     */
    public void setAcceptedList(List<AwpUploadResult> acceptedList) {
        this.acceptedList = acceptedList;
    }

    public List<AwpUploadResult> getDeclinedList() {
        return declinedList;
    }

    public void setDeclinedList(List<AwpUploadResult> declinedList) {
        this.declinedList = declinedList;
    }

    @Override
    public String toString() {
        return "AwpUploadResponse(acceptedList=" + this.getAcceptedList() + ", declinedList=" + this.getDeclinedList() + ")";
    }
}
