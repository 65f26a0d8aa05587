package com.talnevel.common.redis;

import com.talnevel.common.redis.core.RGeo;
import com.talnevel.common.redis.enums.GeoUnit;

import java.util.List;

import org.springframework.data.geo.Circle;
import org.springframework.data.geo.Distance;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.geo.Metrics;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.RedisGeoCommands;
import org.springframework.data.redis.core.GeoOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Geo set at one key. Members are stored as text through RedisUtil.trans, so a member must be
 * passed in the same form it was added with.
 */
class RedisGeo<V> implements RGeo<V> {
    private final GeoOperations<String, String> operations;
    /** { @link org.springframework.data.redis.core.StringRedisTemplate   StringRedisTemplate} */
    private final StringRedisTemplate stringRedisTemplate;

    private final String key;
    private final Class<V> clazz;

    public RedisGeo(String key, Class<V> clazz, StringRedisTemplate stringRedisTemplate) {
        this.key = key;
        this.clazz = clazz;
        this.stringRedisTemplate = stringRedisTemplate;
        this.operations = stringRedisTemplate.opsForGeo();
    }

    @Override
    public Long add(double x, double y, V member) {
        // x is longitude and y is latitude, following the Point order used by Redis GEOADD.
        return operations.add(key, new Point(x, y), RedisUtil.trans(member));
    }

    @Override
    public List<Point> position(V... members) {
        return operations.position(key, RedisUtil.switchArray(members));
    }

    @Override
    public Distance distance(V member1, V member2, GeoUnit geoUnit) {
        RedisGeoCommands.DistanceUnit meters = null;
        // Only KM maps to kilometres; every other GeoUnit value gives metres.
        switch (geoUnit) {
            case KM:
                meters = RedisGeoCommands.DistanceUnit.KILOMETERS;
                break;
            default:
                meters = RedisGeoCommands.DistanceUnit.METERS;
                break;
        }
        Distance distance = operations.distance(key, RedisUtil.trans(member1), RedisUtil.trans(member2), meters);
        return distance;
    }

    @Override
    public GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPlace(V member, double dist, long count) {
        // dist is in kilometres. Results include distance and coordinates, nearest first, at most
        // count entries.
        Distance distance = new Distance(dist, Metrics.KILOMETERS);
        RedisGeoCommands.GeoRadiusCommandArgs args = RedisGeoCommands.GeoRadiusCommandArgs.
                newGeoRadiusArgs().includeDistance().includeCoordinates().sortAscending().limit(count);
        GeoResults<RedisGeoCommands.GeoLocation<String>> results = operations.radius(key, RedisUtil.trans(member), distance, args);
        return results;
    }

    @Override
    public GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPoint(double x, double y, long count) {
        Circle circle = new Circle(new Point(x, y), new Distance(Metrics.KILOMETERS.getMultiplier(), Metrics.KILOMETERS));
        RedisGeoCommands.GeoRadiusCommandArgs args = RedisGeoCommands.GeoRadiusCommandArgs.
                newGeoRadiusArgs().includeDistance().includeCoordinates().sortAscending().limit(count);
        // Results are sorted nearest first and capped at count, the same as nearByPlace.
        GeoResults<RedisGeoCommands.GeoLocation<String>> results = operations.radius(key, circle, args);
        return results;
    }

}
