/*
 * Plain data holder for one audit log entry, with a no-argument constructor and a getter and
 * setter for each field.
 */
package com.zalrevan.engine.ws.common;

import java.util.Date;

/**
 * One audit log entry; a null log time is replaced by the store time when saved.
 */
public class Auditlog {
    /**
     * id and eventid are primitives, so a new entry holds 0 for both until set; only logtime,
     * username and message start as null.
     */
    private int id;
    private Date logtime;
    private String username;
    private int eventid;
    private String message;
    public Auditlog() {}
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public Date getLogtime() {
        return logtime;
    }
    public void setLogtime(Date logtime) {
        this.logtime = logtime;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public int getEventid() {
        return eventid;
    }
    public void setEventid(int eventid) {
        this.eventid = eventid;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
