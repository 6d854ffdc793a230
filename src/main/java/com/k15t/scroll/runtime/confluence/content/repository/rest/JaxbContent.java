/*
 * A JAXB-mapped snapshot of a Content used as a REST response entity. Because of
 * XmlAccessType.NONE, only the fields marked @XmlElement are serialised. withContentBody copies
 * the body; noContentBody leaves content null for tree listings. type records the runtime class
 * name of the Content implementation.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.k15t.scroll.runtime.api.content.repository.Content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "JaxbContent")
@XmlAccessorType(XmlAccessType.NONE)
public class JaxbContent {

    @XmlElement
    public String id;

    @XmlElement
    public String title;

    @XmlElement
    public String content;

    @XmlElement
    public boolean isHomePage;

    @XmlElement
    public String type;

    public static JaxbContent withContentBody(Content content) {
        JaxbContent result = new JaxbContent();
        result.id = content.getId();
        result.title = content.getTitle();
        result.content = content.getContent();
        result.isHomePage = content.isHomePage();
        // This is the fully qualified name of the concrete implementation class returned by the
        // repository, not an interface name.
        result.type = content.getClass().getName();
        return result;
    }

    public static JaxbContent noContentBody(Content input) {
        JaxbContent result = new JaxbContent();
        result.id = input.getId();
        result.title = input.getTitle();
        // content is left null here, so the body is not serialised as data.
        result.isHomePage = input.isHomePage();
        result.type = input.getClass().getName();
        return result;
    }

    @Override
    public String toString() {
        return "JaxbContent{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", isHomePage=" + isHomePage +
                ", type='" + type + '\'' +
                '}';
    }
}
