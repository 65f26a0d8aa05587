/*
 * Exposes one Redis hash key as a typed map, with both field names and values kept as strings in
 * Redis. Writes encode through RedisUtil.trans, which leaves strings unchanged and turns anything
 * else into JSON. Reads reverse this in getKey and getVal using the Class objects given at
 * construction, so those classes must match how the entries were written. The read methods turn a
 * null or empty Redis reply into an immutable empty collection rather than returning null.
 */
package com.talnevel.common.redis;

import com.alibaba.fastjson.JSON;
import com.talnevel.common.redis.core.RHash;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.Assert;

class RedisHash<HK, HV> implements RHash<HK, HV> {

    private final HashOperations<String, String, String> operations;
    /** {@link StringRedisTemplate} */
    private final StringRedisTemplate stringRedisTemplate;

    private final String key;
    /**
     * These are the target types for decoding, and String.class skips JSON parsing altogether.
     */
    private final Class<HK> hkClazz;
    private final Class<HV> hvClazz;

    public RedisHash(String key, Class<HK> hkClazz, Class<HV> hvClazz, StringRedisTemplate stringRedisTemplate) {
        this.key = key;
        this.hkClazz = hkClazz;
        this.hvClazz = hvClazz;
        this.stringRedisTemplate = stringRedisTemplate;
        operations = stringRedisTemplate.opsForHash();
    }

    @Override
    public Long size() {
        return operations.size(key);
    }

    @Override
    public HV get(HK hashKey) {
        // A null field name fails with IllegalArgumentException before any Redis call is made.
        Assert.notNull(hashKey, "hashKey is  not null");
        String value = operations.get(key, RedisUtil.trans(hashKey));
        return getVal(value);
    }

    @Override
    public Set<HK> keys(long count) {
        Set<String> keys = operations.keys(key);
        if (null == keys || keys.isEmpty()) {
            return Collections.emptySet();
        }
        // Decoded names are collected into a set, so two stored names that decode to equal objects
        // collapse into one entry.
        return keys.stream().map(k -> getKey(k)).collect(Collectors.toSet());
    }

    @Override
    public List<HV> values() {
        List<String> values = operations.values(key);
        if (null == values || values.isEmpty()) {
            return Collections.emptyList();
        }
        return values.stream().map(v -> getVal(v)).collect(Collectors.toList());
    }

    @Override
    public void put(HK hashKey, HV value) {
        Assert.notNull(hashKey, "hashKey is  not null");
        Assert.notNull(value, "value is  not null");
        // Example: hashKey 7 becomes the field "7", and a String value "a" is stored without JSON
        // quotes.
        operations.put(key, RedisUtil.trans(hashKey), RedisUtil.trans(value));
    }

    @Override
    public Boolean clear() {
        // Deletes the whole key rather than only its fields.
        return stringRedisTemplate.delete(key);
    }

    @Override
    public Long remove(HK... hashKeys) {
        // Fields are encoded like in put, so they match the names that were stored.
        return operations.delete(key, RedisUtil.switchArray(hashKeys));
    }

    @Override
    public Map<HK, HV> entries() {
        Map<String, String> entries = operations.entries(key);
        if (null == entries || entries.isEmpty()) {
            return Collections.emptyMap();
        }
        Iterator<Map.Entry<String, String>> iterator = entries.entrySet().iterator();
        // The map is presized to the entry count because every Redis entry yields exactly one put.
        Map<HK, HV> map = new HashMap<>(entries.size());
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            map.put(getKey(next.getKey()), getVal(next.getValue()));
        }
        return map;
    }

    private final HK getKey(String hashKey) {
        // Example: with hkClazz Integer, the field "7" parses back to 7; with String.class the raw
        // field text is returned through an unchecked cast.
        return hkClazz == String.class ? (HK) hashKey : JSON.parseObject(hashKey, hkClazz);
    }

    private final HV getVal(String val) {
        return hvClazz == String.class ? (HV) val : JSON.parseObject(val, hvClazz);
    }

    @Override
    public Boolean hasKey(HK hashKey) {
        Assert.notNull(hashKey, "hashKey is  not null");
        return operations.hasKey(key, RedisUtil.trans(hashKey));
    }

}
