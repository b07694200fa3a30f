/*
 * Lists the repeat kinds a StartupConfigSchedule can hold; crontab is that class's default.
 */
package com.zalrevan.engine.ws.common;

public enum StartupConfigScheduleRepeat {
    never,
    crontab
}
