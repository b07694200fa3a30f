/*
 * Response wrapper bound to the getCollectorConfigsResponse root element, returning a collection
 * of CollectorConfig entries as repeated unqualified elements rather than wrapping them in a
 * result object.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.CollectorConfig;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getCollectorConfigsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCollectorConfigsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetCollectorConfigsResponse {

	/**
	 * Each entry in the collection is marshalled as its own collectorConfig element in iteration
	 * order, with no enclosing list element; a null collection produces no such elements.
	 */
	@XmlElement(name = "collectorConfig", namespace = "")
	private Collection<CollectorConfig> collectorConfig;

	public Collection<CollectorConfig> getCollectorConfig() {
		return this.collectorConfig;
	}

	/**
	 * Keeps the caller's collection itself, so changes made to it before marshalling appear in the
	 * reply.
	 */
	public void setCollectorConfig(Collection<CollectorConfig> collectorConfig) {
		this.collectorConfig = collectorConfig;
	}

}
