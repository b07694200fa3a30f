/*
 * Binds the attachIndexDir request, which names an index and a directory as two unqualified string
 * elements. AttachIndexDirResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "attachIndexDir",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "attachIndexDir",
    namespace = "http://ws.engine.zalrevan.com/",
    propOrder = {"indexName", "indexDirName"})
public class AttachIndexDir
{

    @XmlElement(name = "indexName", namespace = "")
    private String indexName;

    @XmlElement(name = "indexDirName", namespace = "")
    private String indexDirName;

    public String getIndexName()
    {
        return this.indexName;
    }

    // Stores the value exactly as given, with no trimming or check. Passing null removes the
    // element from marshalled output.
    public void setIndexName(String newIndexName)
    {
        this.indexName = newIndexName;
    }

    public String getIndexDirName()
    {
        return this.indexDirName;
    }

    public void setIndexDirName(String newIndexDirName)
    {
        this.indexDirName = newIndexDirName;
    }

}
