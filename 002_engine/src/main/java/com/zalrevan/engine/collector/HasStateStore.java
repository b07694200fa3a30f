/*
 * Implemented by transports that need persisted state; DtpDfCollector.setDtp supplies it.
 */
package com.zalrevan.engine.collector;

public interface HasStateStore {

    void setStateStore(StateStore stateStore);
}
