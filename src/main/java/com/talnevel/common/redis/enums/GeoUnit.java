package com.talnevel.common.redis.enums;

/**
 * <p>
 * Geo单位
 * </p>
 *
 */
public enum GeoUnit {
    /**
     * 米
     */
    M,
    /**
     * 千米
     */
    KM;

}
