/*
 * Adds per-entry expiry to a MybatisRedisCache with the same id: values go to the delegate's hash,
 * while a second hash named schedule_cache_ plus the id stores each entry's deadline in epoch
 * milliseconds. putObject writes the deadline before the value, and getObject returns the value
 * only while its deadline lies ahead. Remove and clear act on both hashes so they stay in step.
 */
package com.zalsania.component.redis.mybatis;

import com.zalsania.component.core.base.BaseRedisCache;
import com.zalsania.component.redis.RedisUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleRedisCache extends BaseRedisCache implements Cache {

	private static final Logger log = LoggerFactory.getLogger(ScheduleRedisCache.class);
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private String id;
	/**
	 * Entry lifetime in milliseconds, 15 seconds by default; a change through setFlushInterval
	 * affects only later puts.
	 */
	private long flushInterval = 15 * 1000;
	/**
	 * Holds the values; this class keeps only their deadlines.
	 */
	private Cache delegate;

	public ScheduleRedisCache(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id can not be null");
		}
		this.id = id;
		this.delegate = new MybatisRedisCache(id);
	}

	public String getId() {
		return id;
	}

	/**
	 * A put at 1,000,000 ms with the default interval stores the deadline 1,015,000.
	 */
	public void putObject(Object key, Object value) {
		long timeout = System.currentTimeMillis() + flushInterval;
		RedisUtils.getInstance().setHashObj(getKey(), key, timeout);
		delegate.putObject(key, value);
	}

	/**
	 * Returns null for unknown keys and for entries whose deadline has passed, and leaves expired
	 * entries stored. With deadline 1,015,000, a get at 1,014,999 returns the value but one at
	 * 1,015,000 does not, since the check is strict. The stored deadline is cast to Long.
	 */
	public Object getObject(Object key) {
		Object timeout = RedisUtils.getInstance().getHashObj(getKey(), key);
		if (timeout != null && (Long) timeout > System.currentTimeMillis()) {
			return delegate.getObject(key);
		}
		return null;
	}

	public Object removeObject(Object key) {
		RedisUtils.getInstance().delHashObj(getKey(), key);
		return delegate.removeObject(key);
	}

	public void clear() {
		RedisUtils.getInstance().delObj(getKey());
		delegate.clear();
	}

	/**
	 * Counts the delegate's fields, so entries that have expired but are still stored are
	 * included.
	 */
	public int getSize() {
		return delegate.getSize();
	}

	public ReadWriteLock getReadWriteLock() {
		return readWriteLock;
	}

	protected String getKey() {
		return "schedule_cache_" + id;
	}

	public void setFlushInterval(long flushInterval) {
		this.flushInterval = flushInterval;
	}

}
