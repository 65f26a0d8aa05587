/*
 * Takes a lock on one Redis key by setting it only when absent, with this instance's random token
 * as its value and an expiry, so a holder that stops still loses the lock when the key lapses.
 * Release runs a Lua script that deletes the key only while it still holds this token, so an
 * instance whose lock expired and was taken by another leaves the new holder's key alone. The
 * waiting form retries every 50 ms until it wins, the timeout passes or the thread is interrupted.
 * Locks are not reentrant: while the key exists, this instance's own lock calls also get false.
 */
package com.talnevel.common.redis.lock;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * 基于redis的分布式锁
 */
public class RedisLock implements RLock {

    /**
     * 默认过期时间(秒)
     */
    private static final long DEFAULT_EXPIRE_SECONDS = 30L;

    /**
     * 重试间隔(毫秒)
     */
    private static final long RETRY_INTERVAL_MILLIS = 50L;

    /**
     * Deletes the key only while it still holds this lock's token, in one step in Redis.
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    private final RedisTemplate redisTemplate;

    private final String lockKey;

    /**
     * Each RedisLock has its own token, so only its holder can release it.
     */
    private final String token = UUID.randomUUID().toString();

    public RedisLock(RedisTemplate redisTemplate, String lockKey) {
        this.redisTemplate = redisTemplate;
        this.lockKey = lockKey;
    }

    @Override
    public boolean lock() {
        return lock(DEFAULT_EXPIRE_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void unlock() {
        // The script returns 1 when it deleted the key and 0 otherwise; the result is ignored, so
        // unlocking a lock not held does nothing and raises no error.
        redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(lockKey), token);
    }

    @Override
    public boolean lock(long expire, TimeUnit unit) {
        Boolean flag = redisTemplate.opsForValue().setIfAbsent(lockKey, token, expire, unit);
        // A null reply from setIfAbsent counts as not acquired.
        return Boolean.TRUE.equals(flag);
    }

    @Override
    public boolean lock(long timeout, long expire, TimeUnit unit) {
        // Timeout and expiry share one unit; with timeout 100 ms the deadline is now plus 100.
        long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        // One attempt is always made, even with a zero or negative timeout.
        while (!lock(expire, unit)) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                // The deadline is checked before each sleep, so the last attempt can fall up to
                // one interval after it.
                Thread.sleep(RETRY_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers still see it, and gives up without the
                // lock.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
