/*
 * JAXB binds the root element getStatDataDimValueSet to this bean, carrying a statDefId string, a
 * dimension string and two Long values, fromDate and toDate, as unqualified children.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getStatDataDimValueSet", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatDataDimValueSet", namespace = "http://ws.engine.zalrevan.com/", propOrder = {"statDefId", "dimension", "fromDate", "toDate"})
public class GetStatDataDimValueSet {

    @XmlElement(name = "statDefId", namespace = "")
    private String statDefId;
    @XmlElement(name = "dimension", namespace = "")
    private String dimension;
    // Both bounds are boxed Longs: they are null when their element is absent, and a null value
    // writes no element, so leaving one unset omits it from the output rather than writing 0.
    @XmlElement(name = "fromDate", namespace = "")
    private Long fromDate;
    @XmlElement(name = "toDate", namespace = "")
    private Long toDate;

    public String getStatDefId() {
        return this.statDefId;
    }

    public void setStatDefId(String statDefId) {
        this.statDefId = statDefId;
    }

    public String getDimension() {
        return this.dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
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

}
