/*
 * JAXB binds the root element getQueryDefinitionsByQueryResponse to this bean, whose single field
 * carries a collection of QueryDefinition objects as child elements.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.QueryDefinition;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getQueryDefinitionsByQueryResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getQueryDefinitionsByQueryResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetQueryDefinitionsByQueryResponse {

    /**
     * Each entry is written as its own unqualified querydefinition element, repeated once per item
     * in iteration order; a null or empty collection writes no such element.
     */
    @XmlElement(name = "querydefinition", namespace = "")
    private Collection<QueryDefinition> querydefinition;

    public Collection<QueryDefinition> getQuerydefinition() {
        return this.querydefinition;
    }

    public void setQuerydefinition(Collection<QueryDefinition> querydefinition) {
        this.querydefinition = querydefinition;
    }

}
