/*
 * Backs one Redis list key as a typed list. Writes turn values into strings the same way the cache
 * template does, raw for String and JSON for anything else, and reads reverse that through getVal.
 * put appends on the right and leftPop takes from the left, so used together they act as a FIFO
 * queue.
 */
package com.talnevel.common.redis;

import com.alibaba.fastjson.JSON;
import com.talnevel.common.redis.core.RList;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis List
 * @param <V> List中存放的数据类型
 */
class RedisList<V> implements RList<V> {

    private final ListOperations<String, String> listOperations;
    private final StringRedisTemplate stringRedisTemplate;
    private final String key;
    private final Class<V> clazz;

    public RedisList(String key, Class<V> clazz, StringRedisTemplate stringRedisTemplate) {
        this.key = key;
        this.clazz = clazz;
        this.stringRedisTemplate = stringRedisTemplate;
        this.listOperations = stringRedisTemplate.opsForList();
    }

    @Override
    public Long size() {
        return listOperations.size(key);
    }

    @Override
    public V get(int index) {
        // A one-element range reads a single entry. Redis accepts negative indexes counted from
        // the end, so -1 is the last item, and an index past the end gives an empty range and so
        // null.
        List<String> list = listOperations.range(key, index, index);
        if(null != list && !list.isEmpty()) {
            return getVal(list.get(0));
        }
        return null;
    }

    @Override
    public List<V> select(int start, int end) {
        // Both ends are inclusive, so select(0, 2) returns up to three items, and a missing key
        // returns an empty, unmodifiable list.
        List<String> list = listOperations.range(key, start, end);
        if(null != list && !list.isEmpty()) {
            return list.stream().map(v -> getVal(v)).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<V> get() {
        // Redis clamps an end beyond the last index, so this range returns the whole list.
        return select(0, Integer.MAX_VALUE);
    }

    @Override
    public Long put(V value) {
        if(value instanceof String) {
            return listOperations.rightPush(key, (String) value);
        }
        return listOperations.rightPush(key, JSON.toJSONString(value));
    }

    @Override
    public V leftPop() {
        String value = listOperations.leftPop(key);
        if(null != value) {
            return getVal(value);
        }
        return null;
    }

    @Override
    public Boolean clear() {
        return stringRedisTemplate.delete(key);
    }

    @Override
    public Long remove(V value) {
        if(value instanceof String) {
            // A count of 1 removes only the first match, starting from the head. Matching is by
            // exact string, so an object must serialize to the same JSON text it was stored with.
            return listOperations.remove(key, 1L, value);
        }
        return listOperations.remove(key, 1L, JSON.toJSONString(value));
    }

    private final V getVal(String val) {
        // String is returned without parsing, so raw text stored by put comes back unchanged; the
        // unchecked cast holds because clazz is String.
        return clazz == String.class ? (V) val : JSON.parseObject(val, clazz);
    }
}
