/*
 * Holds schedule settings: optional start and end times, a repeat kind, a crontab expression and
 * an interruptable flag. Both times start null, repeat defaults to crontab with "0 0 * * *", which
 * in standard cron syntax fires daily at midnight, and interruptable defaults to false. The flag's
 * accessor is getInterruptable, not isInterruptable.
 */
package com.zalrevan.engine.ws.common;

import java.util.Date;

public class StartupConfigSchedule {
    private Date starttime;
    private Date endtime;
    private StartupConfigScheduleRepeat repeat = StartupConfigScheduleRepeat.crontab;
    private String crontab = "0 0 * * *";
    private boolean interruptable = false; 
    public Date getStarttime() {
        return starttime;
    }
    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }
    public Date getEndtime() {
        return endtime;
    }
    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }
    public StartupConfigScheduleRepeat getRepeat() {
        return repeat;
    }
    public void setRepeat(StartupConfigScheduleRepeat repeat) {
        this.repeat = repeat;
    }
    public String getCrontab() {
        return crontab;
    }
    public void setCrontab(String crontab) {
        this.crontab = crontab;
    }
    public boolean getInterruptable() {
        return interruptable;
    }
    public void setInterruptable(boolean interruptable) {
        this.interruptable = interruptable;
    }
}
