package com.zalsania.component.redis;

import com.zalsania.component.core.util.SpringUtils;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

/**
 * 分布式锁工具类
 */
@Component
public class RedisDistributedLock implements DistributedLock {

    /**
     * Holds the Spring bean, so callers outside the container reach the same instance.
     */
    private static volatile RedisDistributedLock instance = null;

    /**
     * Deletes KEYS[1] only while it still holds ARGV[1], in one step.
     */
    private static final RedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0", Long.class);

    public static RedisDistributedLock getInstance() {
        if (instance == null) {
            //只在第一次会synchronized
            synchronized (RedisDistributedLock.class) {
                if (instance == null) {
                    // Looked up lazily from the Spring context, which must be started before the
                    // first call.
                    instance = SpringUtils.getBean(RedisDistributedLock.class);
                }
            }
        }
        return instance;
    }

    @Override
    public Optional<String> tryLock(String name, long timeout, TimeUnit timeUnit) {
        // A fresh UUID per attempt lets unlock tell this holder apart from any later holder of the
        // key.
        String uniqueId = UUID.randomUUID().toString();
        if (RedisUtils.getInstance().setIfAbsent(name, uniqueId, timeout, timeUnit)) {
            return Optional.of(uniqueId);
        }
        return Optional.empty();
    }

    @Override
    public void unlock(String name, String id) {
        // Comparing and deleting run as one script, so a key that expired and was taken by another
        // holder is never deleted by this one.
        RedisUtils.getInstance().strTemplate.execute(UNLOCK, Collections.singletonList(name), id);
    }

    @Override
    public boolean isLocked(String name) {
        // True for any existing key under this name, whoever set it.
        return RedisUtils.getInstance().existKey(name);
    }
}
