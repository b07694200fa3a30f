/*
 * Binds the createQueryDefinition request, which wraps one QueryDefinition under an unqualified
 * querydefinition element. CreateQueryDefinitionResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.QueryDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createQueryDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createQueryDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateQueryDefinition
{

    /**
     * The nested QueryDefinition goes through its own JAXB mapping. An absent element leaves this
     * field null after unmarshalling.
     */
    @XmlElement(name = "querydefinition", namespace = "")
    private QueryDefinition querydefinition;

    public QueryDefinition getQuerydefinition()
    {
        return this.querydefinition;
    }

    public void setQuerydefinition(QueryDefinition newQuerydefinition)
    {
        this.querydefinition = newQuerydefinition;
    }

}
