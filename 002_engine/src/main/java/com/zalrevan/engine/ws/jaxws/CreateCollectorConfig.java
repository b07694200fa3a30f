/*
 * Binds the createCollectorConfig request, which wraps one CollectorConfig object. The reply comes
 * back as CreateCollectorConfigResponse.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.CollectorConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createCollectorConfig",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createCollectorConfig",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateCollectorConfig
{

    /**
     * The nested CollectorConfig is written through its own JAXB mapping under an unqualified
     * collectorConfig element. A null value omits the element.
     */
    @XmlElement(name = "collectorConfig", namespace = "")
    private CollectorConfig collectorConfig;

    public CollectorConfig getCollectorConfig()
    {
        return collectorConfig;
    }

    public void setCollectorConfig(CollectorConfig collectorConfig)
    {
        this.collectorConfig = collectorConfig;
    }

}
