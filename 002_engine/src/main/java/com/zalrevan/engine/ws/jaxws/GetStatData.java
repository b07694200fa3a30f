/*
 * JAXB binds the root element getStatData to this bean, which carries a statDefId string, two Long
 * values named fromDate and toDate, and a dimension string, all as unqualified children.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getStatData", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatData", namespace = "http://ws.engine.zalrevan.com/", propOrder = {"statDefId", "fromDate", "toDate", "dimension"})
public class GetStatData {

    @XmlElement(name = "statDefId", namespace = "")
    private String statDefId;
    // Boxed Long rather than long, so a missing fromDate or toDate element stays null and can be
    // told apart from an explicit 0.
    @XmlElement(name = "fromDate", namespace = "")
    private Long fromDate;
    @XmlElement(name = "toDate", namespace = "")
    private Long toDate;
    @XmlElement(name = "dimension", namespace = "")
    private String dimension;

    public String getStatDefId() {
        return this.statDefId;
    }

    public void setStatDefId(String statDefId) {
        this.statDefId = statDefId;
    }

    public Long getFromDate() {
        return this.fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public Long getToDate() {
        return this.toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    public String getDimension() {
        return this.dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

}
