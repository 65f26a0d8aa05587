package com.talnevel.common.redis.cache;

/**
 * 缓存回调方法
 *
 */
public interface CacheCallback<T> {

    /**
     * 回调
     */
    T callback();

}
