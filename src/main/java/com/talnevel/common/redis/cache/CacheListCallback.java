package com.talnevel.common.redis.cache;

import java.util.List;

/**
 * 缓存回调方法
 *
 */
public interface CacheListCallback<T> {

    /**
     * 回调
     */
    List<T> callback();

}
