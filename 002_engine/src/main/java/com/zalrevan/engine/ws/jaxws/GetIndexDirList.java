/*
 * Maps the getIndexDirList root element to an object holding one string, the indexName, which JAXB
 * reads and writes through the field rather than the accessors.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexDirList",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexDirList", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexDirList {

    /**
     * Written as an unqualified indexName child; nothing here checks the value, so an empty name
     * passes through unchanged and a null name leaves the child out.
     */
    @XmlElement(name = "indexName", namespace = "")
    private String indexName;

    /**
     * 
     * @return
     *     returns String
     */
    public String getIndexName() {
        return this.indexName;
    }

    /**
     * 
     * @param indexName
     *     the value for the indexName property
     */
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

}
