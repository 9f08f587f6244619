/*
 * Implements the MyBatis cache over one Redis hash per cache id: each entry is a field of the hash
 * named mybatis_cache_ plus the id, written and read through the object hash operations of the
 * shared RedisUtils instance. Clearing deletes that whole hash, and the size is its field count.
 */
package com.zalsania.component.redis.mybatis;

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
	 * A null id is rejected because the id names the Redis hash that holds the entries.
	 */
	MybatisRedisCache(final String id) {
		if (id == null) {
			throw new IllegalArgumentException("id can not be null");
		}
		log.debug("MyBatisRedisCache:id=" + id);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Counts the hash's fields; the long count is narrowed to int.
	 */
	public int getSize() {
		int size = (int) RedisUtils.getInstance().getHashSizeObj(getKey());
		log.debug("MybatisCache getSize > {}", size);
		return size;
	}

	public void putObject(Object key, Object value) {
		RedisUtils.getInstance().setHashObj(getKey(), key, value);
		log.debug("MybatisCache put > key: {}, val: {}", key, value);
	}

	public Object getObject(Object key) {
		Object val = RedisUtils.getInstance().getHashObj(getKey(), key);
		log.debug("MybatisCache get > key: {}, val: {}", key, val);
		return val;
	}

	/**
	 * Reads the value before deleting the field so the previous value can be returned; an absent
	 * field gives null.
	 */
	public Object removeObject(Object key) {
		Object obj = RedisUtils.getInstance().getHashObj(getKey(), key);
		RedisUtils.getInstance().delHashObj(getKey(), key);
		log.debug("MybatisCache remove > key: {}, val: {}", key, obj);
		return obj;
	}

	/**
	 * Deleting the hash key removes every entry of this cache at once.
	 */
	public void clear() {
		RedisUtils.getInstance().delObj(getKey());
		log.debug("MybatisCache clear > hashKey : {}", getKey());
	}

	/**
	 * The lock lives in this Java object only and is not shared through Redis.
	 */
	public ReadWriteLock getReadWriteLock() {
		return readWriteLock;
	}

	protected String getKey() {
		return "mybatis_cache_" + id;
	}

}
