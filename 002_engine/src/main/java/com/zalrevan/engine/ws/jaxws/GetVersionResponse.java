/*
 * Wraps a VersionResult under a getVersionResponse root element in the authws namespace, which
 * matches the GetVersion request.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.VersionResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersionResponse", namespace = "http://authws.engine.zalrevan.com/")
@XmlRootElement(name = "getVersionResponse", namespace = "http://authws.engine.zalrevan.com/")
public class GetVersionResponse {

    /**
     * The XML element name is fixed here as reponse, independent of the field name, so senders and
     * readers must use exactly that spelling; changing it changes what is on the wire.
     */
    @XmlElement(name = "reponse", namespace = "")
    private VersionResult reponse;

    /**
     * 
     * @return
     *     returns VersionResult
     */
    public VersionResult getReponse() {
        return this.reponse;
    }

    /**
     * 
     * @param reponse
     *     the value for the reponse property
     */
    public void setReponse(VersionResult reponse) {
        this.reponse = reponse;
    }

}
