/*
 * JAXB maps the root element getQueryDefinitionsResponse onto this bean; its single field holds
 * the QueryDefinition objects listed under that element as repeated unqualified querydefinition
 * children.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.QueryDefinition;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getQueryDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getQueryDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetQueryDefinitionsResponse {

    @XmlElement(name = "querydefinition", namespace = "")
    private Collection<QueryDefinition> querydefinition;

    /**
     * Returns the stored collection itself, not a copy, so changes made through it alter what will
     * be marshalled.
     */
    public Collection<QueryDefinition> getQuerydefinition() {
        return this.querydefinition;
    }

    public void setQuerydefinition(Collection<QueryDefinition> querydefinition) {
        this.querydefinition = querydefinition;
    }

}
