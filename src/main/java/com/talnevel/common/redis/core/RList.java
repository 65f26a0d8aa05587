/*
 * Declares the typed Redis list operations that RedisList implements and the cache template
 * returns.
 */
package com.talnevel.common.redis.core;

import java.util.List;

/**
 * Redis List
 * @param <V> List中存放的数据类型
 */
public interface RList<V> {

    Long size();

    V get(int index);

    List<V> get();

    Long put(V value);

    V leftPop();

    Boolean clear();

    Long remove(V value);

    List<V> select(int start, int end);

}
