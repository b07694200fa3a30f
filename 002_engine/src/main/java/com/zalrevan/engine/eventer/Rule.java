/*
 * Empty marker interface that ProcessingRule extends with per-entry processing.
 */
package com.zalrevan.engine.eventer;

public interface Rule {

}
