/*
 * Properties kept per collector: get reads them, save writes them back.
 */
package com.zalrevan.engine.collector;

import java.util.Properties;

public interface StateStore {

    Properties get();

    void save();
}
