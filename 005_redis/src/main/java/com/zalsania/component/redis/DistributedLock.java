package com.zalsania.component.redis;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * A lock is held by whoever holds the identifier returned from tryLock; unlock needs that same
 * identifier.
 */
public interface DistributedLock {

    /**
     * 获取锁，成功返回锁的唯一标识，失败返回空
     * @param expireTime 超时时间
     */
    Optional<String> tryLock(String lockKey, long expireTime, TimeUnit timeUnit);

    /**
     * 谨慎删除锁
     * @param lockKey 锁唯一名称
     * @param uniqueId 获取锁时返回的唯一标识
     */
    void unlock(String lockKey, String uniqueId);

    /**
     * 判断是否已经加锁
     * @param key 锁名称
     */
    boolean isLocked(String key);

}
