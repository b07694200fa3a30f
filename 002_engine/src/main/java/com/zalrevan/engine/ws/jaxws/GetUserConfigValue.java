/*
 * Binds a getUserConfigValue root element in the ws namespace whose only content is one key
 * string.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserConfigValue", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserConfigValue", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserConfigValue {

    /**
     * The key is unqualified; a null key produces an empty root element.
     */
    @XmlElement(name = "key", namespace = "")
    private String key;

    /**
     * 
     * @return
     *     returns String
     */
    public String getKey() {
        return this.key;
    }

    /**
     * 
     * @param key
     *     the value for the key property
     */
    public void setKey(String key) {
        this.key = key;
    }

}
