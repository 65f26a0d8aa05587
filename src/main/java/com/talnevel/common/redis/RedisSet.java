/*
 * Wraps one Redis set key with typed members and stores every member as a string. Members are
 * encoded by RedisUtil.trans on the way in and decoded by getVal on the way out, where
 * String.class means no JSON parsing. Decoded results land in Java sets or lists. Intersections
 * combine this key with other keys named as raw Redis key strings.
 */
package com.talnevel.common.redis;

import com.alibaba.fastjson.JSON;
import com.talnevel.common.redis.core.RSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

class RedisSet<V> implements RSet<V> {

    private final SetOperations<String, String> operations;
    /** {@link StringRedisTemplate} */
    private final StringRedisTemplate stringRedisTemplate;

    private final String key;
    private final Class<V> clazz;

    public RedisSet(String key, Class<V> clazz, StringRedisTemplate stringRedisTemplate) {
        this.key = key;
        this.clazz = clazz;
        this.stringRedisTemplate = stringRedisTemplate;
        operations = stringRedisTemplate.opsForSet();
    }

    @Override
    public Long size() {
        return operations.size(key);
    }

    @Override
    public V pop() {
        // Removes and returns a random member, as Redis SPOP does.
        String value = operations.pop(key);
        return getVal(value);
    }

    @Override
    public List<V> pop(long count) {
        // Removes up to count random members, and a null or empty reply gives an empty list.
        List<String> list = operations.pop(key, count);
        if (null == list || list.isEmpty()) {
            return Collections.emptyList();
        }
        return list.stream().map(v -> getVal(v)).collect(Collectors.toList());
    }

    @Override
    public Set<V> members() {
        Set<String> members = operations.members(key);
        if (null == members || members.isEmpty()) {
            return Collections.emptySet();
        }
        // Members that decode to equal objects collapse into one element of the result set.
        return members.stream().map(v -> getVal(v)).collect(Collectors.toSet());
    }

    @Override
    public Long add(V... values) {
        // Redis counts only members that were not already present.
        return operations.add(key, RedisUtil.switchArray(values));
    }

    @Override
    public Boolean clear() {
        return stringRedisTemplate.delete(key);
    }

    @Override
    public Long remove(V... values) {
        return operations.remove(key, RedisUtil.switchArray(values));
    }

    @Override
    public Set<V> sinter(String otherKey) {
        // otherKey is a Redis key name used as given and is not encoded with trans.
        return getVals(operations.intersect(key, otherKey));
    }

    @Override
    public Set<V> sinter(Collection<String> otherKeys) {
        return getVals(operations.intersect(key, otherKeys));
    }

    private final Set<V> getVals(Set<String> intersect) {
        // The result set is presized to the reply's size, because each reply string decodes to one
        // element.
        Set<V> set = new HashSet<>(intersect.size());
        for (String v : intersect) {
            set.add(getVal(v));
        }
        return set;
    }

    private final V getVal(String val) {
        return clazz == String.class ? (V) val : JSON.parseObject(val, clazz);
    }

}
