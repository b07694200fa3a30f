/*
 * Holds the single query definition sent in a modify request, so JAXB can bind the whole XML
 * request element to one object.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.QueryDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the private field directly, so the getter and setter below play no
 * part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyQueryDefinition", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyQueryDefinition", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyQueryDefinition {

    /**
     * An empty namespace keeps this child unqualified under the namespaced root element; if the
     * element is absent, the field stays null.
     */
    @XmlElement(name = "querydefinition", namespace = "")
    private QueryDefinition querydefinition;

    /**
     * @return the querydefinition
     */
    public QueryDefinition getQuerydefinition() {
        return querydefinition;
    }

    /**
     * @param querydefinition the querydefinition to set
     */
    public void setQuerydefinition(QueryDefinition querydefinition) {
        this.querydefinition = querydefinition;
    }

}
