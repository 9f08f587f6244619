/*
 * Adds time-based expiry to a MybatisRedisCache delegate built with the same id. For each key, an
 * expiry timestamp goes into a separate Redis hash while the value goes to the delegate's hash.
 * Reads return the delegate's value only while that timestamp lies in the future. Removal and
 * clearing act on both hashes, timestamps first.
 */
package com.zalsania.component.mybatis.cache;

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
	 * Milliseconds added to the current time on each put.
	 */
	private long flushInterval = 15000;
	private Cache delegate;

	public ScheduleRedisCache(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id can not be null");
		}
		this.id = id;
		this.delegate = new MybatisRedisCache(id);
	}
	@Override
	public String getId() {
		return this.id;
	}
	@Override
	public void putObject(Object key, Object value) {
		// expiry timestamps are kept in a separate hash; the value itself goes to the delegate
		long timeout = System.currentTimeMillis() + flushInterval;
		// For example, a put at time 1000 with the default interval stores 16000.
		RedisUtils.getInstance().setHashObj(getKey(), key, timeout);
		delegate.putObject(key, value);
	}

	@Override
	public Object getObject(Object key) {
		Object timeout = RedisUtils.getInstance().getHashObj(getKey(), key );
		// A missing timestamp yields null, as does one at or before now: 16000 is still valid at
		// 15999 but not at 16000.
		if (timeout != null && (long) timeout > System.currentTimeMillis()) {
			return delegate.getObject(key);
		} else {
			// Expired entries are not deleted here and stay in both hashes until removed or
			// cleared.
			return null;
		}
	}
	@Override
	public Object removeObject(Object key) {
		RedisUtils.getInstance().delHashObj(this.getKey(), key);
		return delegate.removeObject(key);
	}
	@Override
	public void clear() {
		RedisUtils.getInstance().delObj(this.getKey());
		delegate.clear();
	}
	@Override
	public int getSize() {
		// Counts delegate entries, so expired entries that were never removed are included.
		return delegate.getSize();
	}
	@Override
	public ReadWriteLock getReadWriteLock() {
		return this.readWriteLock;
	}
	
	protected String getKey() {
        return "schedule_cache_" + this.id;
    }
	
	public void setFlushInterval(long flushInterval) {
		// Affects only later puts; timestamps already stored keep their old expiry.
		this.flushInterval = flushInterval;
	}
}
