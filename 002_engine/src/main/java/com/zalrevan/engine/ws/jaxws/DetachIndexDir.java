/*
 * Request wrapper bound to the detachIndexDir root element, carrying two strings, an index name
 * and an index directory name, as unqualified children in a fixed order.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "detachIndexDir", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "detachIndexDir", namespace = "http://ws.engine.zalrevan.com/", propOrder = { "indexName",
		"indexDirName" })
public class DetachIndexDir {

	// Bound directly by JAXB; a missing indexName element leaves it null, independently of
	// indexDirName.
	@XmlElement(name = "indexName", namespace = "")
	private String indexName;

	// Second child in document order; it too stays null when its element is absent.
	@XmlElement(name = "indexDirName", namespace = "")
	private String indexDirName;

	public String getIndexName() {
		return this.indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexDirName() {
		return this.indexDirName;
	}

	public void setIndexDirName(String indexDirName) {
		this.indexDirName = indexDirName;
	}

}
