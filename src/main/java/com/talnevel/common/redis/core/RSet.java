package com.talnevel.common.redis.core;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Redis 操作接口(set相关)
 * </p>
 *
 */
public interface RSet<V> {

	/**
	 * <p>
	 *     Return the number of elements contained by the set (number of sets).
	 * </p>
	 *
	 * @return Number of collections
	 */
	Long size();


	/**
	 * <p>
	 *     Remove and return a random element from the collection
	 * </p>
	 *
	 * @return the elements
	 */
	V pop();

	/**
	 * <p>
	 *     Remove and return count random elements from the collection
	 * </p>
	 *
	 * @param count 数量
	 * @return the elements
	 */
	List<V> pop(long count);


	/**
	 * <p>
	 *     The return collection contains all members of the collection key.
	 * </p>
	 *
	 * @return set of values
	 */
	Set<V> members();


	/**
	 * <p>
	 *     Add value to set key
	 * </p>
	 *
	 * @param value 添加值(一个或者多个)
	 * @return The number of successful additions
	 */
	Long add(V... value);


	/**
	 * <p>
	 *     Delete the collection with one key
	 * </p>
	 *
	 * @return Does deletion succeed?
	 */
	Boolean clear();


	/**
	 * <p>
	 *     Remove the member element value from a set, ignoring members that do not exist in the collection.
	 * </p>
	 *
	 * @param value 删除值(一个或者多个)
	 * @return 删除数量
	 */
	Long remove(V... value);


	/**
	 * <p>
	 *     The return collection contains all members of the collection key. (Get the intersection of collections)
	 * </p>
	 *
	 * @param otherKey 另一个key
	 * @return set of values
	 */
	Set<V> sinter(String otherKey);

	/**
	 * <p>
	 *     The return collection contains all members of the collection key. (Get the intersection of collections)
	 * </p>
	 *
	 * @param otherKeys 另一个key
	 * @return set of values
	 */
	Set<V> sinter(Collection<String> otherKeys);

}
