/*
 * Binds a getToptermStat root element in the ws namespace that carries a field name and a term
 * count.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the output order as fieldName first, then numberOfTerms; any field added to the
 * class must also be listed there, or JAXB will reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getToptermStat", namespace = "http://ws.engine.zalrevan.com/", propOrder = { "fieldName", "numberOfTerms" })
@XmlRootElement(name = "getToptermStat", namespace = "http://ws.engine.zalrevan.com/")
public class GetToptermStat {

    @XmlElement(name = "fieldName", namespace = "")
    private String fieldName;
    // Integer rather than int lets a missing numberOfTerms element stay null instead of turning
    // into zero.
    @XmlElement(name = "numberOfTerms", namespace = "")
    private Integer numberOfTerms;

    /**
     * 
     * @return
     *     returns String
     */
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * 
     * @param fieldName
     *     the value for the fieldName property
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Integer getNumberOfTerms() {
        return numberOfTerms;
    }

    public void setNumberOfTerms(Integer numberOfTerms) {
        this.numberOfTerms = numberOfTerms;
    }
}
