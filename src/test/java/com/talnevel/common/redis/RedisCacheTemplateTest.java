/*
 * Runs RedisCacheTemplate against a live Redis server through RedisTestBase, covering plain and
 * JSON values, expiries, once-only checks, counters and the key lock.
 */
package com.talnevel.common.redis;

import static org.junit.jupiter.api.Assertions.*;

import com.talnevel.common.redis.lock.RLock;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RedisCacheTemplateTest extends RedisTestBase {

    @Test
    void valuesAreStoredAsTextOrJson() {
        // Deleting the keys first means leftovers from earlier runs cannot change the results.
        fresh("t:v:s", "t:v:ttl", "t:v:obj", "t:v:list", "t:v:none");
        cache.set("t:v:s", "hello world");
        // Reading through the plain string template shows the text is stored as is, not quoted as
        // JSON.
        assertEquals("hello world", redis.opsForValue().get("t:v:s"));
        assertEquals("hello world", cache.get("t:v:s"));

        cache.set("t:v:ttl", new Item("a", 1), 60, TimeUnit.SECONDS);
        long ttl = cache.getExpire("t:v:ttl", TimeUnit.SECONDS);
        // Right after a 60 second set, the remaining time is above 0 and at most 60.
        assertTrue(ttl > 0 && ttl <= 60, "ttl " + ttl);

        cache.set("t:v:obj", new Item("b", 2));
        assertEquals(new Item("b", 2), cache.get("t:v:obj", Item.class));
        cache.set("t:v:list", Arrays.asList(new Item("c", 3), new Item("d", 4)));
        assertEquals(Arrays.asList(new Item("c", 3), new Item("d", 4)), cache.getList("t:v:list", Item.class));

        // A missing key gives null from both get forms but an empty list, not null, from getList.
        assertNull(cache.get("t:v:none"));
        assertNull(cache.get("t:v:none", Item.class));
        assertTrue(cache.getList("t:v:none", Item.class).isEmpty());

        assertTrue(cache.exists("t:v:obj"));
        assertTrue(cache.del("t:v:obj"));
        // del reports true only when it removed a key, so the second call gets false.
        assertFalse(cache.exists("t:v:obj"));
        assertFalse(cache.del("t:v:obj"));
    }

    @Test
    void firstTimeChecksAreTrueOnceWhileTheKeyLives() {
        fresh("t:first", "t:firstSecond");
        assertTrue(cache.isFirst("t:first", 60, TimeUnit.SECONDS));
        // Only the call that creates the key gets true; later calls get false while it lives.
        assertFalse(cache.isFirst("t:first", 60, TimeUnit.SECONDS));
        assertTrue(cache.getExpire("t:first", TimeUnit.SECONDS) > 0);

        assertTrue(cache.isFirstSecond("t:firstSecond", 60));
        assertFalse(cache.isFirstSecond("t:firstSecond", 60));
        assertTrue(cache.getExpire("t:firstSecond", TimeUnit.SECONDS) > 0);
    }

    @Test
    void countersIncrementAndTheTimedFormsSetTheExpiry() {
        fresh("t:n:long", "t:n:double", "t:n:longTtl", "t:n:doubleTtl");
        // A missing counter starts at zero: 1, then 1 + 5 = 6; the double counter goes 1, then 1 +
        // 2.5 = 3.5.
        assertEquals(1L, cache.incrementLong("t:n:long"));
        assertEquals(6L, cache.increment("t:n:long", 5L));
        assertEquals(1D, cache.incrementDouble("t:n:double"));
        assertEquals(3.5D, cache.increment("t:n:double", 2.5D));

        assertEquals(2L, cache.increment("t:n:longTtl", 2L, 60, TimeUnit.SECONDS));
        assertEquals(0.5D, cache.increment("t:n:doubleTtl", 0.5D, 60, TimeUnit.SECONDS));
        // -1 means the key exists with no expiry, so the untimed increments set none.
        assertEquals(-1L, cache.getExpire("t:n:long", TimeUnit.SECONDS));
        assertTrue(cache.getExpire("t:n:longTtl", TimeUnit.SECONDS) > 0);
        assertTrue(cache.getExpire("t:n:doubleTtl", TimeUnit.SECONDS) > 0);
    }

    @Test
    void lockIsHeldByOneRedisLockAtATime() throws InterruptedException {
        fresh("t:lock");
        RLock first = cache.getLock("t:lock");
        RLock second = cache.getLock("t:lock");
        assertTrue(first.lock());
        // Both locks use one key but carry different tokens, so the second cannot take the held
        // key.
        assertFalse(second.lock());
        // The first lock holds for the 30 second default, so waiting 100 ms fails.
        assertFalse(second.lock(100, 1000, TimeUnit.MILLISECONDS));
        first.unlock();
        assertTrue(second.lock());
        second.unlock();

        // a short expiry is waited out
        assertTrue(first.lock(300, TimeUnit.MILLISECONDS));
        // The first lock lapses after about 300 ms, well inside the 3000 ms wait, and the 50 ms
        // retries then win.
        assertTrue(second.lock(3000, 1000, TimeUnit.MILLISECONDS));

        // the first holder's lock expired and was taken by the second: its unlock leaves it in place
        fresh("t:lock");
        assertTrue(first.lock(100, TimeUnit.MILLISECONDS));
        Thread.sleep(300);
        assertTrue(second.lock(60, TimeUnit.SECONDS));
        // The script sees the second lock's token and deletes nothing.
        first.unlock();
        assertTrue(cache.exists("t:lock"));
        // The key is still held by the second lock, so the first cannot take it back.
        assertFalse(first.lock());
        second.unlock();
        assertFalse(cache.exists("t:lock"));
    }

}
