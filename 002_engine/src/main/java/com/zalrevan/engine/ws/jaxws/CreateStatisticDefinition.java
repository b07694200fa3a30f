/*
 * Binds the createStatisticDefinition request, which wraps one StatisticDefinition under an
 * unqualified element. CreateStatisticDefinitionResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.StatisticDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createStatisticDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createStatisticDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateStatisticDefinition
{
	/**
	 * The wire name is the lowercase statisticdefinition from this annotation, not the camel-case
	 * parameter name. Renaming the field leaves the XML unchanged.
	 */
	@XmlElement(name = "statisticdefinition", namespace = "")
	private StatisticDefinition statisticdefinition;

	public StatisticDefinition getStatisticdefinition()
	{
		return statisticdefinition;
	}

	public void setStatisticdefinition(
			StatisticDefinition statisticDefinition)
	{
		this.statisticdefinition = statisticDefinition;
	}
}
