/*
 * Binds the createRole request, which wraps one RoleIn under an unqualified role element.
 * CreateRoleResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.RoleIn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createRole",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createRole",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateRole
{
    /**
     * The nested RoleIn is marshalled through its own mapping. If the element is missing from the
     * input, the field stays null.
     */
    @XmlElement(name = "role", namespace = "")
    private RoleIn role;

    public RoleIn getRole()
    {
        return role;
    }

    public void setRole(RoleIn role)
    {
        this.role = role;
    }
}
