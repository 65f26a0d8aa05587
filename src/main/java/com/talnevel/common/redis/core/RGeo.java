package com.talnevel.common.redis.core;

import com.talnevel.common.redis.enums.GeoUnit;

import java.util.List;

import org.springframework.data.geo.Distance;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.RedisGeoCommands;

/**
 * <p>
 * Redis 操作接口(地理位置相关)
 * </p>
 *
 */
public interface RGeo<V> {

    /**
     * <p>
     *     Add the specified geospatial items (longitude, latitude, name)
     * </p>
     *
     * @param longitude 经度
     * @param latitude 纬度
     * @param member 值
     * @return 添加成功数量
     */
    Long add(double longitude, double latitude, V member);


    /**
     * <p>
     *     Return the positions of the specified members.
     * </p>
     *
     * @param members 值
     * @return 返回给定元素的坐标
     */
    List<Point> position(V... members);


    /**
     * <p>
     *     Return the distance between two members.
     * </p>
     *
     * @param member1 成员1
     * @param member2 成员2
     * @param unit 距离单位
     * @return 返回两个给定位置之间的距离，计算距离的单位，可以是M(米), KM(公里)
     */
    Distance distance(V member1, V member2, GeoUnit unit);


    /**
     * <p>
     *     Return the members of a sorted set populated with geospatial information using GEOADD, which are within the borders of the area specified with the center location and the maximum distance from the center (the radius).
     * </p>
     *
     * @param member 成员
     * @param radius 搜索半径
     * @param count 寻找成员数量
     * @return 给定位置和最大距离里的成员
     */
    GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPlace(V member, double radius, long count);


    /**
     * <p>
     *     Return the members of a sorted set populated with geospatial information using GEOADD, which are within the borders of the area specified with the center location and the maximum distance from the center (the radius).
     * </p>
     *
     * @param longitude 经度
     * @param latitude 纬度
     * @param count 寻找成员数量
     * @return 给定位置和最大距离里的成员
     */
    GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPoint(double longitude, double latitude, long count);


}
