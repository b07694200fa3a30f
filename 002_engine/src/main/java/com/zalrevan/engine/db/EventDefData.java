package com.zalrevan.engine.db;

/**
 * Stored activation state of one event definition. The id is null when storing it returned no
 * key.
 */
public class EventDefData {

    /**
     * Boxed so that "no key returned" is null and stays distinct from a real key such as 0.
     */
    private Integer id;
    private String eventDefId;
    private boolean active;

    public EventDefData() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEventDefId() {
        return eventDefId;
    }

    public void setEventDefId(String eventDefId) {
        this.eventDefId = eventDefId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
