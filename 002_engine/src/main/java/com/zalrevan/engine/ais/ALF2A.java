/*
 * Holds the program name given to accounting docs and the three _logdef identifiers that open,
 * mark and close a session.
 */
package com.zalrevan.engine.ais;

public final class ALF2A
{

    public static final String ALF2_ACCOUNTING =
            "alf2_accounting";

    public static final String ACCEPTED =
            "0d730932-fbb4-4354-9841-d41e57e5b749";

    public static final String REJECT =
            "a92dc11a-ccc9-4e39-a320-553d522c2d2c";

    public static final String DESTROYED =
            "6b50d277-2c18-41d3-8e12-55a7be3b02f7";

    private ALF2A() { }

}
