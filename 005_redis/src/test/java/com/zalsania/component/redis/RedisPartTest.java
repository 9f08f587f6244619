/*
 * Runs RedisUtils, RedisDistributedLock and the Redis-backed MyBatis cache against the Redis
 * server of the test context. Every key starts with the prefix P, and after each test every key
 * containing it is deleted. This way the tests leave nothing behind and never see each other's
 * data.
 */
package com.zalsania.component.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.component.redis.mybatis.ScheduleRedisCache;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.mapping.CacheBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(classes = RedisPartTest.App.class)
class RedisPartTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    private static final String P = "component_test:";

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private RedisDistributedLock lock;

    @Autowired
    private StringRedisTemplate template;

    @AfterEach
    void removeKeys() {
        // Matches the JDK-serialized object keys as well as the plain string ones.
        template.execute((RedisCallback<Long>) connection -> {
            Set<byte[]> keys = connection.keys(("*" + P + "*").getBytes());
            // DEL is sent only when something matched, since the command needs at least one key.
            return keys.isEmpty() ? 0L : connection.del(keys.toArray(new byte[0][]));
        });
    }

    @Test
    void redisUtilsThroughBeanAndInstance() throws InterruptedException {
        // getInstance must return a working bean: values written through the injected bean are
        // read back through it.
        RedisUtils instance = RedisUtils.getInstance();
        redisUtils.set(P + "s", "v");
        assertEquals("v", instance.get(P + "s"));
        redisUtils.setObj(P + "o", List.of(1, 2));
        assertEquals(List.of(1, 2), instance.getObj(P + "o"));
        // The test expects this key to be gone after 300 ms, so the bare 100 here is treated as
        // milliseconds.
        redisUtils.set(P + "short", "v", 100);
        redisUtils.setObj(P + "shortObj", "v", 100, TimeUnit.MILLISECONDS);
        assertTrue(instance.setIfAbsent(P + "nx", "a", 100, TimeUnit.MILLISECONDS));
        // The second setIfAbsent fails while the first value is still alive, and the key is gone
        // once its 100 ms pass.
        assertFalse(instance.setIfAbsent(P + "nx", "b", 100, TimeUnit.MILLISECONDS));
        Thread.sleep(300);
        assertNull(instance.get(P + "short"));
        assertNull(instance.getObj(P + "shortObj"));
        assertFalse(instance.existKey(P + "nx"));

        redisUtils.setHash(P + "h", Map.of("f1", "1", "f2", "2"));
        assertEquals("2", instance.getHash(P + "h", "f2"));
        assertEquals(2, instance.getHashSize(P + "h"));
        assertEquals(Set.of("f1", "f2"), instance.getHashKeys(P + "h"));
        // Field f1 holds "1", so adding 4 yields 5.
        assertEquals(5, instance.incrHash(P + "h", "f1", 4));
        instance.delHash(P + "h", "f1");
        assertEquals(Map.of("f2", "2"), instance.getAllHash(P + "h"));

        // Values go in as a, b, c, b. Index 1 reads "b", and removing "b" with count 0 removes
        // both copies and returns 2. The pop then takes "a" from the head.
        redisUtils.pushList(P + "l", "a", "b", "c", "b");
        assertEquals("b", instance.getList(P + "l", 1));
        assertEquals(2, instance.removeList(P + "l", "b", 0));
        assertEquals(List.of("a", "c"), instance.getAllList(P + "l"));
        assertEquals("a", instance.popList(P + "l"));

        // A missing key counts from 0, so incrementing by 3 yields 3.
        assertEquals(3, redisUtils.increment(P + "n", 3));
        assertTrue(instance.del(P + "n"));
        assertFalse(redisUtils.existKey(P + "n"));
    }

    @Test
    void lockHeldUntilUnlockedWithItsTokenOrExpired() throws InterruptedException {
        String key = P + "lock";
        Optional<String> token = lock.tryLock(key, 10, TimeUnit.SECONDS);
        assertTrue(token.isPresent());
        // A second tryLock on the held key yields an empty Optional, through getInstance as well.
        assertFalse(RedisDistributedLock.getInstance().tryLock(key, 10, TimeUnit.SECONDS).isPresent());
        // Unlocking with a token other than the one tryLock returned leaves the lock held.
        lock.unlock(key, "another token");
        assertTrue(lock.isLocked(key));
        lock.unlock(key, token.get());
        assertFalse(lock.isLocked(key));

        // A lock that is never unlocked frees itself when its 100 ms lease ends.
        assertTrue(lock.tryLock(key, 100, TimeUnit.MILLISECONDS).isPresent());
        Thread.sleep(300);
        assertFalse(lock.isLocked(key));
    }

    @Test
    void mybatisCacheEntriesExpireAfterFlushInterval() throws InterruptedException {
        Properties properties = new Properties();
        properties.setProperty("flushInterval", "300");
        // CacheBuilder creates the cache with the given id and sets flushInterval from the
        // properties.
        Cache cache = new CacheBuilder(P + "mapper").implementation(ScheduleRedisCache.class)
                .properties(properties).build();
        cache.putObject("a", "1");
        cache.putObject("b", "2");
        assertEquals("1", cache.getObject("a"));
        assertEquals(2, cache.getSize());
        // removeObject returns the removed value, and the entry is gone afterwards.
        assertEquals("2", cache.removeObject("b"));
        assertNull(cache.getObject("b"));
        // 400 ms is past the 300 ms flushInterval, so "a" has expired.
        Thread.sleep(400);
        assertNull(cache.getObject("a"));
        cache.clear();
        assertEquals(0, cache.getSize());
    }
}
