package com.talnevel.common.redis.lock;

import java.util.concurrent.TimeUnit;

/**
 * 分布式锁接口
 *
 */
public interface RLock {

    /**
     * 使用默认过期时间锁定
     *
     * @return 是否加锁成功
     */
    boolean lock();

    /**
     * 释放锁
     */
    void unlock();

    /**
     * 根据传入的过期时间锁定
     *
     * @param expire 锁的过期时间
     * @param unit expire timeUnit
     * @return 是否锁成功
     */
    boolean lock(long expire, TimeUnit unit);

    /**
     * 根据传入的超时时间和过期时间锁定
     *
     * @param timeout 超时时间
     * @param expire 锁的过期时间
     * @param unit expire timeUnit
     * @return 是否锁成功
     */
    boolean lock(long timeout, long expire, TimeUnit unit);
}
