package com.zalrevan.engine.ws.common;

/**
 * A custom event action kept in the inner database: an EventAction with the id of its row.
 */
public class EventAction2 extends EventAction {
    /**
     * Row id in the inner database; reads 0 until set.
     */
    private int id;
    public EventAction2() {}
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
}
