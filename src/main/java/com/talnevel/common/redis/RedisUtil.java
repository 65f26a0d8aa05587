/*
 * Encodes values into the strings stored in Redis: strings pass through unchanged, other objects
 * become fastjson JSON text, and arrays are encoded element by element.
 */
package com.talnevel.common.redis;

import com.alibaba.fastjson.JSON;

class RedisUtil {

    public static final String[] switchArray(Object... values) {
        String[] strs = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strs[i] = trans(values[i]);
        }
        return strs;
    }

    public static final String trans(Object o) {
        if (o instanceof String)
            return (String) o;
        return JSON.toJSONString(o);
    }
}
