package com.talnevel.common.redis.core;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Redis 操作接口(hash相关)
 * </p>
 *
 */
public interface RHash<HK, HV> {

    /**
     * <p>
     *     Returns the number of elements in the hash
     * </p>
     *
     * @return the number of elements in the hash
     */
    Long size();

    /**
     * <p>
     *     Gets the value associated with the specified key. If the key cannot be found, default is null
     * </p>
     *
     * @param key 主键
     * @return 返回键对应的值
     */
    HV get(HK key);


    /**
     * <p>
     *     Scans all elements of the Hash object
     * </p>
     *
     * @param count 查询的数量
     * @return the keys of the hash
     */
    Set<HK> keys(long count);

    /**
     * <p>
     * 返回 hashKey 对应的所有哈希列表
     * </p>
     *
     * @return the values of the hash
     */
    List<HV> values();

    /**
     * <p>
     *     Associate the 'value' value with the key field in the hash table. If the field already exists in the hash table, the old value will be overwritten.
     * </p>
     *
     * @param key Main key value
     * @param value Value to be set
     */
    void put(HK key, HV value);


    /**
     * <p>
     *     Deletes all elements of the hash
     * </p>
     *
     * @return Return value: return 1 (true) if successful, or 0 (false) if hash does not exist
     */
    Boolean clear();

    /**
     * <p>
     *     Delete one or more hash table fields. Ignore fields that do not exist in the hash table.
     * </p>
     *
     * @param keys Master key
     * @return How many fields were actually deleted
     */
    Long remove(HK... keys);


    /**
     * <p>
     *     Returns all elements (key-value pairs) of a hash table.
     * </p>
     *
     * @return All elements (key-value pairs) of a hash table
     */
    Map<HK, HV> entries();

    /**
     * Determines whether the hash key exists
     *
     * @param key hash key
     * @return whether the hash key exists
     */
    Boolean hasKey(HK key);

}
