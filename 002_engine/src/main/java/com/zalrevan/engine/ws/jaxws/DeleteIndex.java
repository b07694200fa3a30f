/*
 * Request wrapper bound to the deleteIndex root element in the service namespace, whose only
 * content is an index name sent as an unqualified indexName child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteIndex", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteIndex", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteIndex {

	/**
	 * The empty namespace leaves the child element unqualified while the root element stays
	 * qualified; if no indexName element arrives, the field stays null.
	 */
	@XmlElement(name = "indexName", namespace = "")
	private String indexName;

	public String getIndexName() {
		return this.indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

}
