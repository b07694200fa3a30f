package com.zalrevan.engine.db;

/**
 * One configuration value of a user, keyed by user id and key.
 */
public class UserConfig {

    /**
     * The user id and the key together identify the value.
     */
    private int userid;
    private String key;
    private String value;

    public UserConfig() {
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
