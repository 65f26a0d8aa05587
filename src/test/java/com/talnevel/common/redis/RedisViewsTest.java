/*
 * Checks the typed views that the cache hands out by key and element class (list, hash, set and
 * geo) against a live Redis server. Objects go in through fastjson, using the public fields of
 * Item.
 */
package com.talnevel.common.redis;

import static org.junit.jupiter.api.Assertions.*;

import com.talnevel.common.redis.core.RGeo;
import com.talnevel.common.redis.core.RHash;
import com.talnevel.common.redis.core.RList;
import com.talnevel.common.redis.core.RSet;
import com.talnevel.common.redis.enums.GeoUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.data.geo.GeoResult;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.RedisGeoCommands;

class RedisViewsTest extends RedisTestBase {

    private static final Item A = new Item("a", 1);
    private static final Item B = new Item("b", 2);
    private static final Item C = new Item("c", 3);

    @Test
    void listOfObjects() {
        // fresh returns its first key, so it can be passed straight to the view.
        RList<Item> list = cache.getRList(fresh("t:list"), Item.class);
        // put gives the new length and appends at the tail, since A is read back at index 0 and
        // popped first.
        assertEquals(1L, list.put(A));
        list.put(B);
        list.put(C);
        assertEquals(3L, list.size());
        assertEquals(A, list.get(0));
        // Negative indexes count from the end, so -1 is C, while 3 is past the last of three and
        // gives null.
        assertEquals(C, list.get(-1));
        assertNull(list.get(3));
        // Both ends of the range are included: 0 to 1 yields A and B.
        assertEquals(Arrays.asList(A, B), list.select(0, 1));
        assertEquals(Arrays.asList(A, B, C), list.get());
        assertEquals(A, list.leftPop());
        assertEquals(B, list.leftPop());
        assertEquals(1L, list.remove(C));
        // Popping an empty list gives null rather than throwing.
        assertNull(list.leftPop());
        assertTrue(list.get().isEmpty());
        list.put(A);
        // clear reports true because the key existed.
        assertTrue(list.clear());
        assertEquals(0L, list.size());
    }

    @Test
    void listOfStringsReadsPlainText() {
        RList<String> list = cache.getRList(fresh("t:list:s"), String.class);
        list.put("hello world");
        list.put("abc");
        // With String as element type, text with a space comes back unchanged.
        assertEquals("hello world", list.get(0));
        assertEquals(Arrays.asList("hello world", "abc"), list.select(0, 1));
        assertEquals("hello world", list.leftPop());
    }

    @Test
    void hashWithNonStringKeysAndValues() {
        RHash<Integer, Item> hash = cache.getRHash(fresh("t:hash"), Integer.class, Item.class);
        hash.put(1, A);
        hash.put(2, B);
        assertEquals(A, hash.get(1));
        assertNull(hash.get(3));
        assertTrue(hash.hasKey(2));
        assertFalse(hash.hasKey(3));
        // Field keys come back converted to Integer.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), hash.keys(10));
        assertEquals(new HashSet<>(Arrays.asList(A, B)), new HashSet<>(hash.values()));
        Map<Integer, Item> entries = hash.entries();
        assertEquals(2, entries.size());
        assertEquals(B, entries.get(2));
        // Field 1 exists and field 3 does not, so one field is removed.
        assertEquals(1L, hash.remove(1, 3));
        assertEquals(1L, hash.size());
        assertTrue(hash.clear());
        assertTrue(hash.entries().isEmpty());

        assertThrows(IllegalArgumentException.class, () -> hash.put(null, A));
        assertThrows(IllegalArgumentException.class, () -> hash.put(1, null));
        // Null keys and values are rejected before anything is written, so the key stays absent.
        assertFalse(cache.exists("t:hash"));
    }

    @Test
    void setMembersIntersectionsAndPops() {
        RSet<String> set = cache.getRSet(fresh("t:set", "t:set:2", "t:set:3", "t:set:none"), String.class);
        // add returns the number of new members.
        assertEquals(3L, set.add("a", "b", "c"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), set.members());
        assertEquals(3L, set.size());
        cache.getRSet("t:set:2", String.class).add("b", "c", "d");
        cache.getRSet("t:set:3", String.class).add("c", "d");
        // {a,b,c} ∩ {b,c,d} = {b,c}; adding {c,d} narrows it to {c}.
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), set.sinter("t:set:2"));
        assertEquals(Collections.singleton("c"), set.sinter(Arrays.asList("t:set:2", "t:set:3")));

        // Only members that were present count: a is removed, x is not there.
        assertEquals(1L, set.remove("a", "x"));
        String popped = set.pop();
        // Members are popped at random from the two left, b and c.
        assertTrue(popped.equals("b") || popped.equals("c"));
        // Asking for 5 when one member is left returns just that one.
        assertEquals(1, set.pop(5).size());
        assertEquals(0L, set.size());
        assertTrue(cache.getRSet("t:set:none", String.class).pop(2).isEmpty());
    }

    @Test
    void geoPositionsDistancesAndNearbyMembers() {
        RGeo<String> geo = cache.getRGeo(fresh("t:geo"), String.class);
        geo.add(13.361389, 38.115556, "a");
        geo.add(13.370000, 38.120000, "b");
        geo.add(13.400000, 38.130000, "c");

        List<Point> positions = geo.position("a", "c");
        // The margin allows for the small loss of precision in stored geo positions; x is
        // longitude and y is latitude.
        assertEquals(13.361389, positions.get(0).getX(), 1e-4);
        assertEquals(38.130000, positions.get(1).getY(), 1e-4);

        double km = geo.distance("a", "b", GeoUnit.KM).getValue();
        double m = geo.distance("a", "b", GeoUnit.M).getValue();
        assertTrue(km > 0.5 && km < 1.5, "km " + km);
        // The metre distance matches the kilometre distance times 1000, within one metre.
        assertEquals(km * 1000, m, 1);

        // The centre member itself comes first, then b; c is left out.
        assertEquals(Arrays.asList("a", "b"), names(geo.nearByPlace("a", 10, 2)));
        // Results run from nearest to farthest: c sits on the point, then b, then a.
        assertEquals(Arrays.asList("c", "b", "a"), names(geo.nearByPoint(13.40, 38.13, 5)));
        geo.add(15.087269, 37.502669, "far");
        // After far is added, searching near it puts far first and c next as the closest of the
        // rest.
        assertEquals(Arrays.asList("far", "c"), names(geo.nearByPoint(15.08, 37.50, 2)));
    }

    /**
     * Keeps the names in result order, so the tests check the order as well as the members.
     */
    private static List<String> names(GeoResults<RedisGeoCommands.GeoLocation<String>> results) {
        return results.getContent().stream().map(GeoResult::getContent)
                .map(RedisGeoCommands.GeoLocation::getName).collect(Collectors.toList());
    }
}
