package com.zalrevan.engine.collector;

/**
 * Object factory.
 *
 * @param <T> the type of the object produced by this factory
 */
public interface ObjectFactory<T> {

    /**
     * Each call returns a new object.
     */
    T create();
}
