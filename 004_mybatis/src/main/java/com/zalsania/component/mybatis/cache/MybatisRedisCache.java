/*
 * Serves as a MyBatis second-level cache backed by Redis, keeping every entry of one cache id as a
 * field of a single Redis hash. Each operation reaches Redis through the RedisUtils singleton, so
 * the cache object itself holds only the id and a lock. The lock is a plain in-process
 * ReentrantReadWriteLock and coordinates threads of one JVM only.
 */
package com.zalsania.component.mybatis.cache;

import com.zalsania.component.core.base.BaseRedisCache;
import com.zalsania.component.redis.RedisUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MybatisRedisCache extends BaseRedisCache implements Cache {
	private static final Logger log = LoggerFactory.getLogger(MybatisRedisCache.class);
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private String id;
    /**
     * Package-private, so other classes of this package (such as ScheduleRedisCache) create it; a
     * null id is rejected because the id forms the Redis key.
     */
    MybatisRedisCache(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        log.debug("MyBatisRedisCache:id=" + id);
        this.id = id;
    }
    @Override
    public String getId() {
        return this.id;
    }
    @Override
    public int getSize() {
        // The hash's field count is narrowed to int, so a count above Integer.MAX_VALUE would
        // wrap.
        int size = (int) RedisUtils.getInstance().getHashSizeObj(getKey());
        log.debug("MybatisCache getSize > {}", size);
        return size;
    }

    @Override
    public void putObject(Object key, Object value) {
    	RedisUtils.getInstance().setHashObj(getKey(), key, value);
        log.debug("MybatisCache put > key: {}, val: {}", key, value);
    }

    @Override
    public Object getObject(Object key) {
        Object val = RedisUtils.getInstance().getHashObj(getKey(), key);
        log.debug("MybatisCache get > key: {}, val: {}", key, val);
        return val;
    }

    @Override
    public Object removeObject(Object key) {
        // The value is read before the field is deleted so it can be returned, as two separate
        // Redis calls.
        Object obj = RedisUtils.getInstance().getHashObj(getKey(), key);
        RedisUtils.getInstance().delHashObj(getKey(), key);
        log.debug("MybatisCache remove > key: {}, val: {}", key, obj);
        return obj;
    }

    @Override
    public void clear() {
    	// Deletes the whole hash, dropping every entry of this cache id but none of other ids.
    	RedisUtils.getInstance().delObj(getKey());
        log.debug("MybatisCache clear > hashKey : {}", this.getKey());
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
        return this.readWriteLock;
    }

    protected String getKey() {
        // For id "UserMapper" this yields "mybatis_cache_UserMapper".
        return "mybatis_cache_" + this.id;
    }
}
