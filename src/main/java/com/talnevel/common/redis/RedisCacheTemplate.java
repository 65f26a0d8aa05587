/*
 * Wraps a StringRedisTemplate so callers can keep plain strings or any object in Redis. Values
 * that are not already String are written as fastjson JSON text, and the typed readers parse that
 * text back into the requested class. The same template is passed to the list, hash, set and geo
 * wrappers and to the lock that the factory methods build, so all of them share its connection and
 * string serialization. Other methods cover deleting keys, checking whether a key exists, expiry,
 * counters, and a once-only check built on setIfAbsent.
 */
package com.talnevel.common.redis;

import com.alibaba.fastjson.JSON;
import com.talnevel.common.redis.core.RGeo;
import com.talnevel.common.redis.core.RHash;
import com.talnevel.common.redis.core.RList;
import com.talnevel.common.redis.core.RSet;
import com.talnevel.common.redis.lock.RLock;
import com.talnevel.common.redis.lock.RedisLock;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 服务redis基础操作类
 */
public class RedisCacheTemplate {

    private static final Logger logger = LoggerFactory.getLogger(RedisCacheTemplate.class);

    private StringRedisTemplate stringRedisTemplate;

    public RedisCacheTemplate(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * Each call builds a new wrapper over the same key, and RedisList keeps no data of its own, so
     * two wrappers for one key read and write the same Redis list.
     */
    public <V> RList<V> getRList(String key, Class<V> clazz) {
        return new RedisList<V>(key, clazz, stringRedisTemplate);
    }

    public <HK, HV> RHash<HK, HV> getRHash(String key, Class<HK> hkClazz, Class<HV> hvClazz) {
        return new RedisHash<HK, HV>(key, hkClazz, hvClazz, stringRedisTemplate);
    }

    public <V> RSet<V> getRSet(String key, Class<V> clazz) {
        return new RedisSet<V>(key, clazz, stringRedisTemplate);
    }

    public <V> RGeo<V> getRGeo(String key, Class<V> clazz) {
        return new RedisGeo<V>(key, clazz, stringRedisTemplate);
    }

    public RLock getLock(String lockKey) {
        return new RedisLock(stringRedisTemplate, lockKey);
    }

    /**
     * @param key   键
     * @param value 值
     * @param timeout 超时时间
     * @param unit  时间单位
     */
    public <T> void set(String key, T value, long timeout, TimeUnit unit) {
        // A String is stored as-is, so it carries no JSON quotes and get(key) returns it
        // unchanged; anything else, numbers included, goes through JSON.toJSONString.
        if(value instanceof  String) {
           stringRedisTemplate.opsForValue().set(key, (String) value, timeout, unit);
        } else {
            stringRedisTemplate.opsForValue().set(key, JSON.toJSONString(value), timeout, unit);
        }
    }

    /**
     * Uses the same encoding as the timed set, but a plain SET with no timeout also clears any
     * expiry the key already had.
     */
    public <T> void set(String key, T value) {
        if(value instanceof  String) {
            stringRedisTemplate.opsForValue().set(key, (String) value);
        } else {
            stringRedisTemplate.opsForValue().set(key, JSON.toJSONString(value));
        }
    }

    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    /**
     * Returns null when the key is missing; otherwise the stored text is parsed as clazz, so the
     * value should have been written as JSON by set.
     */
    public <T> T get(String key, Class<T> clazz) {
        String json = stringRedisTemplate.opsForValue().get(key);
        if(json != null) {
            return JSON.parseObject(json, clazz);
        }
        return null;
    }

    /**
     * A missing key gives an empty, unmodifiable list rather than null; a key that is present must
     * hold a JSON array, such as a List written by set.
     */
    public <T> List<T> getList(String key, Class<T> clazz) {
        String json = stringRedisTemplate.opsForValue().get(key);
        if(json != null) {
            return JSON.parseArray(json, clazz);
        }
        return Collections.emptyList();
    }

    public Boolean del(String key) {
        return stringRedisTemplate.delete(key);
    }

    public Boolean exists(String key) {
        // Runs EXISTS on a raw connection and turns the key into bytes with a
        // StringRedisSerializer, which uses UTF-8 like the template's own key serializer, so it
        // checks the same key that set wrote.
        return stringRedisTemplate.execute((RedisCallback<Boolean>) connection -> {
            StringRedisSerializer serializer = new StringRedisSerializer();
            Boolean flag = connection.exists(serializer.serialize(key));
            connection.close();
            return flag;
        });
    }

    public Long getExpire(String key, TimeUnit unit) {
        return stringRedisTemplate.getExpire(key, unit);
    }

    /**
     * 判断是否首次,首次返回true,重复返回false,线程安全
     */
    public Boolean isFirst(String key, long timeout, TimeUnit unit) {
        //首次标识
        Boolean flag = false;
        // 判断是否重复
        try {
            // setIfAbsent claims the key atomically, so only one concurrent caller sees true. The
            // key stores itself as its value, because only its presence matters.
            // 首次设置过期时间
            // The TTL is set in the same command as the claim, so the key never lives without it.
            flag = stringRedisTemplate.opsForValue().setIfAbsent(key, key, timeout, unit);
        } catch (Exception e) {
            logger.error("判断重复方法发生错误：", e);
            // On any failure the key is deleted and false is returned, so a later call can claim
            // it again.
            stringRedisTemplate.delete(key);
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否首次,首次返回true,重复返回false,线程安全
     */
    public Boolean isFirstSecond(String key, long timeout) {
        //首次标识
        Boolean flag = false;
        // Same as isFirst, with the timeout always in seconds.
        // 判断是否重复
        try {
            // 首次设置过期时间
            flag = stringRedisTemplate.opsForValue().setIfAbsent(key, key, timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("判断重复方法发生错误：", e);
            stringRedisTemplate.delete(key);
            flag = false;
        }
        return flag;
    }

    public Long incrementLong(String key) {
        // INCRBY on a missing key starts from 0, so the first call returns 1; if the stored value
        // is not an integer, Redis rejects the command.
        return stringRedisTemplate.opsForValue().increment(key, 1L);
    }

    public Long increment(String key, long delta) {
        return stringRedisTemplate.opsForValue().increment(key, delta);
    }

    public Boolean expire(String key, long timeout, TimeUnit unit) {
        return stringRedisTemplate.expire(key, timeout, unit);
    }

    public Long increment(String key, long delta, long timeout, TimeUnit unit) {
        // The increment and the expire run as two separate commands, and every call restarts the
        // timeout: with a 60-second timeout and a call every 30 seconds, the key never expires.
        Long l = stringRedisTemplate.opsForValue().increment(key, delta);
        stringRedisTemplate.expire(key, timeout, unit);
        return l;
    }

    public Double increment(String key, double delta) {
        // Uses INCRBYFLOAT, so a stored 1.5 plus 0.25 gives 1.75, and a missing key starts from 0.
        return stringRedisTemplate.opsForValue().increment(key, delta);
    }

    public Double incrementDouble(String key) {
        return stringRedisTemplate.opsForValue().increment(key, 1D);
    }

    public Double increment(String key, double delta, long timeout, TimeUnit unit) {
        // Runs the same two steps as the long version, increment and then expire, so the timeout
        // is likewise restarted on every call.
        Double l = stringRedisTemplate.opsForValue().increment(key, delta);
        stringRedisTemplate.expire(key, timeout, unit);
        return l;
    }

}
