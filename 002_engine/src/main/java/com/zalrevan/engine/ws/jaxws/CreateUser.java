/*
 * Binds the createUser request, which wraps one User object under an unqualified user element.
 * CreateUserResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.User;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "createUser",
        namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "createUser",
        namespace = "http://ws.engine.zalrevan.com/")

public class CreateUser
{
    /**
     * The nested User goes through its own JAXB mapping. A null value omits the element, and a
     * missing element unmarshals as null.
     */
    @XmlElement(name = "user", namespace = "")
    private User user;

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }
}
