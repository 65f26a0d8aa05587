package com.talnevel.common.redis;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Connects the tests to the Redis server on 127.0.0.1:6379, as a caller of the library would.
 */
abstract class RedisTestBase {

    static LettuceConnectionFactory factory;
    static StringRedisTemplate redis;
    static RedisCacheTemplate cache;

    /** Public fields, so fastjson can read and write it. */
    public static class Item {
        public String name;
        public int count;

        public Item() {
        }

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).name.equals(name) && ((Item) o).count == count;
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + count;
        }
    }

    @BeforeAll
    static void connect() {
        factory = new LettuceConnectionFactory(new RedisStandaloneConfiguration("127.0.0.1", 6379));
        factory.afterPropertiesSet();
        redis = new StringRedisTemplate(factory);
        cache = new RedisCacheTemplate(redis);
    }

    @AfterAll
    static void disconnect() {
        factory.destroy();
    }

    /** Deletes the test's own keys before it starts, and returns the first. */
    static String fresh(String... keys) {
        for (String key : keys) {
            redis.delete(key);
        }
        return keys[0];
    }
}
