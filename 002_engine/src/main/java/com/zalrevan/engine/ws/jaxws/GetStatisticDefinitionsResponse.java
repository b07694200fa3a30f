/*
 * Carries the statistic definitions as repeated statisticdefinition child elements under a
 * getStatisticDefinitionsResponse root in the ws namespace. JAXB fills and reads the field
 * directly, while the getter and setter pass the same collection reference to and from Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.StatisticDefinition;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatisticDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getStatisticDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetStatisticDefinitionsResponse {

    /**
     * Each element of the collection becomes one unqualified statisticdefinition element; an empty
     * or null collection leaves the root element with no children.
     */
    @XmlElement(name = "statisticdefinition", namespace = "")
    private Collection<StatisticDefinition> statisticdefinition;

    /**
     * 
     * @return
     *     returns Collection<StatisticDefinition>
     */
    public Collection<StatisticDefinition> getStatisticdefinition() {
        // The stored collection itself is returned, so any changes a caller makes to it are
        // visible in this object.
        return this.statisticdefinition;
    }

    /**
     * 
     * @param statisticdefinition
     *     the value for the statisticdefinition property
     */
    public void setStatisticdefinition(Collection<StatisticDefinition> statisticdefinition) {
        this.statisticdefinition = statisticdefinition;
    }

}
