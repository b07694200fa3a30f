/*
 * Tree node keyed by dimension value; a leaf carries one StatInterval.
 */
package com.zalrevan.engine.statmem;

import java.util.HashMap;

public class SiStore extends HashMap<String, SiStore> {

    private static final long serialVersionUID = 3184746402570822977L;

    public StatInterval si;
}
