/*
 * Lists TimeZone entries as repeated tz child elements under a getTimeZoneIDsResponse root in the
 * ws namespace. JAXB works on the field directly, while the getter and setter share that same
 * collection reference with Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.TimeZone;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimeZoneIDsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getTimeZoneIDsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetTimeZoneIDsResponse {

    /**
     * Every item in the collection is written as one unqualified tz element, in iteration order.
     */
    @XmlElement(name = "tz", namespace = "")
    private Collection<TimeZone> tz;

    /**
     * 
     * @return
     *     returns Collection<TimeZone>
     */
    public Collection<TimeZone> getTz() {
        return this.tz;
    }

    /**
     * 
     * @param tz
     *     the value for the tz property
     */
    public void setTz(Collection<TimeZone> tz) {
        this.tz = tz;
    }

}
