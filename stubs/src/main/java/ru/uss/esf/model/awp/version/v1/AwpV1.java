// Stand-in for the ESF client SDK's AWP (act of completed work) document, which no registry
// serves. It keeps every child element and attribute as it is, so parsing and marshalling
// again loses nothing.
package ru.uss.esf.model.awp.version.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

@XmlRootElement(name = "awp", namespace = "v1.awp")
@XmlAccessorType(XmlAccessType.FIELD)
public class AwpV1 {

    @XmlAnyElement
    private List<Element> content = new ArrayList<>();
    @XmlAnyAttribute
    private Map<QName, String> attributes = new HashMap<>();
}
