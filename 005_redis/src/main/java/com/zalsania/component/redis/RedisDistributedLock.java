package com.zalsania.component.redis;

import com.zalsania.component.core.util.SpringUtils;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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

    public static RedisDistributedLock getInstance() {
        if (instance == null) {
            //只在第一次会synchronized
            synchronized (RedisDistributedLock.class) {
                if (instance == null) {
                    // Looked up lazily from the Spring context, which must be started before the
                    // first call.
                    instance = (RedisDistributedLock) SpringUtils.getBean(RedisDistributedLock.class);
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
        RedisUtils redisUtils = RedisUtils.getInstance();
        String val = redisUtils.get(name);
        // Reading and deleting are two separate commands, so the key can expire and be taken by
        // another holder in between.
        if (val != null && val.equals(id)) {
            redisUtils.del(name);
        }
    }

    @Override
    public boolean isLocked(String name) {
        // True for any existing key under this name, whoever set it.
        return RedisUtils.getInstance().existKey(name);
    }
}
