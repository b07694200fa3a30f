/*
 * JAXB binds the root element getQueryDefinitionsByQuery, in the service namespace, to this bean.
 * Its one field holds the text of an unqualified query child. Because access is by field, JAXB
 * reads and writes that field directly.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getQueryDefinitionsByQuery", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getQueryDefinitionsByQuery", namespace = "http://ws.engine.zalrevan.com/")
public class GetQueryDefinitionsByQuery {

    @XmlElement(name = "query", namespace = "")
    private String query;

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
