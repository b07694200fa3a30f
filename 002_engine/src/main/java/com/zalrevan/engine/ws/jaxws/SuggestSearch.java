/*
 * Carries a field name, an input term and a requested term count for a search-suggestion request.
 * JAXB binds all three from one request element, in a fixed child order.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder makes fieldName, inputTerm and numberOfTerms appear in that order; any new field must
 * be added to this list, or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "suggestSearch", namespace = "http://ws.engine.zalrevan.com/", propOrder = {
    "fieldName",
    "inputTerm",
    "numberOfTerms"
})
@XmlRootElement(name = "suggestSearch", namespace = "http://ws.engine.zalrevan.com/")
public class SuggestSearch {

    // Unqualified child elements; each string stays null when its element is missing.
    @XmlElement(name = "fieldName", namespace = "")
    private String fieldName;
    @XmlElement(name = "inputTerm", namespace = "")
    private String inputTerm;
    // The boxed Integer is null when the element is absent, unlike a primitive that would become
    // 0, so callers can tell whether a count was sent; the value is passed on as received.
    @XmlElement(name = "numberOfTerms", namespace = "")
    private Integer numberOfTerms;

    /**
     * @return the fieldName
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @param fieldName the fieldName to set
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return the inputTerm
     */
    public String getInputTerm() {
        return inputTerm;
    }

    /**
     * @param inputTerm the inputTerm to set
     */
    public void setInputTerm(String inputTerm) {
        this.inputTerm = inputTerm;
    }

    /**
     * @return the numberOfTerms
     */
    public Integer getNumberOfTerms() {
        return numberOfTerms;
    }

    /**
     * @param numberOfTerms the numberOfTerms to set
     */
    public void setNumberOfTerms(Integer numberOfTerms) {
        this.numberOfTerms = numberOfTerms;
    }

}
