/*
 * Binds the createIndex request, which carries only an index name as an unqualified string
 * element. CreateIndexResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createIndex",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createIndex",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateIndex
{

    /**
     * A missing element unmarshals as null, and a null value is omitted when marshalling.
     */
    @XmlElement(name = "indexName", namespace = "")
    private String indexName;

    public String getIndexName()
    {
        return this.indexName;
    }

    public void setIndexName(String newIndexName)
    {
        this.indexName = newIndexName;
    }

}
