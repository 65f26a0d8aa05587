/*
 * Wraps one Redis geo key behind the RGeo interface, using the GeoOperations taken from the
 * StringRedisTemplate. Each member goes through RedisUtil.trans before it reaches Redis, so
 * strings are stored as they are and other objects are stored as JSON text. Results come back as
 * Spring geo types that hold those string names. Radius searches ask Redis for distance and
 * coordinates, sort nearest first and cap how many entries come back.
 */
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

class RedisGeo<V> implements RGeo<V> {
    private final GeoOperations<String, String> operations;
    /** {@link StringRedisTemplate} */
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
    public Long add(double longitude, double latitude, V member) {
        // Point takes longitude first and then latitude, the same order as the arguments here, and
        // the call returns the count Redis reports as newly added.
        return operations.add(key, new Point(longitude, latitude), RedisUtil.trans(member));
    }

    @Override
    public List<Point> position(V... members) {
        // Members are encoded the same way as in add, so the names looked up match the stored
        // ones, and the returned list follows the order of members.
        return operations.position(key, RedisUtil.switchArray(members));
    }

    @Override
    public Distance distance(V member1, V member2, GeoUnit geoUnit) {
        RedisGeoCommands.DistanceUnit unit = null;
        // KM selects kilometres and every other GeoUnit falls back to metres; a null geoUnit
        // throws NullPointerException at the switch.
        switch (geoUnit) {
            case KM:
                unit = RedisGeoCommands.DistanceUnit.KILOMETERS;
                break;
            default:
                unit = RedisGeoCommands.DistanceUnit.METERS;
                break;
        }
        return operations.distance(key, RedisUtil.trans(member1), RedisUtil.trans(member2), unit);
    }

    @Override
    public GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPlace(V member, double radius, long count) {
        // radius is in kilometres. Results include distance and coordinates, nearest first, at most
        // count entries.
        Distance distance = new Distance(radius, Metrics.KILOMETERS);
        RedisGeoCommands.GeoRadiusCommandArgs args = RedisGeoCommands.GeoRadiusCommandArgs.
                newGeoRadiusArgs().includeDistance().includeCoordinates().sortAscending().limit(count);
        return operations.radius(key, RedisUtil.trans(member), distance, args);
    }

    @Override
    public GeoResults<RedisGeoCommands.GeoLocation<String>> nearByPoint(double longitude, double latitude, long count) {
        // This method takes no radius argument: the circle is centred on the given longitude and
        // latitude, and its radius is the kilometres metric's multiplier, expressed in kilometres.
        Circle circle = new Circle(new Point(longitude, latitude), new Distance(Metrics.KILOMETERS.getMultiplier(), Metrics.KILOMETERS));
        RedisGeoCommands.GeoRadiusCommandArgs args = RedisGeoCommands.GeoRadiusCommandArgs.
                newGeoRadiusArgs().includeDistance().includeCoordinates().sortAscending().limit(count);
        return operations.radius(key, circle, args);
    }

}
