/*
 * Wraps two Spring Data Redis templates behind one facade: the str methods go through a
 * StringRedisTemplate and the obj methods through a RedisTemplate of Object keys and values, using
 * the value, hash and list operation views cached in the constructor. Spring creates the component
 * and hands it the application context. getInstance then builds a separate static instance from
 * the two template beans looked up by name, and the lock and MyBatis caches reach Redis through
 * it. The context must be set before the first getInstance call, and most methods forward one call
 * to Redis and return its result unchanged.
 */
package com.zalsania.component.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SessionCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class RedisUtils implements ApplicationContextAware {
	
	/**
	 * Held statically so the static getInstance can look up the template beans; it stays null
	 * until Spring calls setApplicationContext.
	 */
	private static ApplicationContext context;

	/**
	 * Kept beside the operation views for calls the views lack, such as delete, expire and hasKey,
	 * and for script execution by the distributed lock.
	 */
	protected final StringRedisTemplate strTemplate;
	protected final RedisTemplate<Object, Object> objTemplate;

	/**
	 * Fetched once in the constructor; each str view pairs with an obj view over the other
	 * template, so a key should be read back through the same family that wrote it.
	 */
	protected final ValueOperations<String, String> strVal;
	protected final ValueOperations<Object, Object> objVal;
	protected final HashOperations<String, String, String> strHash;
	protected final HashOperations<Object, Object, Object> objHash;
	protected final ListOperations<String, String> strList;
	protected final ListOperations<Object, Object> objList;

	@Autowired
	public RedisUtils(StringRedisTemplate strTemplate, RedisTemplate<Object, Object> objTemplate) {
		this.strTemplate = strTemplate;
		this.objTemplate = objTemplate;
		strVal = strTemplate.opsForValue();
		objVal = objTemplate.opsForValue();
		strHash = strTemplate.opsForHash();
		objHash = objTemplate.opsForHash();
		strList = strTemplate.opsForList();
		objList = objTemplate.opsForList();
	}

	//防止指令重排序，volatile是易失的
	private static volatile RedisUtils instance = null;

	/**
	 * Returns one lazily built instance shared by all static callers; it is assembled here from
	 * the beans named stringRedisTemplate and redisTemplate, so it is a different object from the
	 * component Spring injects.
	 */
	@SuppressWarnings("unchecked")
	public static RedisUtils getInstance() {
		if (instance == null) {
			//只在第一次会synchronized
			synchronized (RedisUtils.class) {
				// Checked again inside the lock because another thread may have built the instance
				// while this one waited.
				if (instance == null) {
					// Throws a NullPointerException if Spring has not yet called
					// setApplicationContext.
					StringRedisTemplate stringRedisTemplate = (StringRedisTemplate) context.getBean("stringRedisTemplate");
					RedisTemplate<Object, Object> redisTemplate = (RedisTemplate<Object, Object>) context.getBean("redisTemplate");
					instance = new RedisUtils(stringRedisTemplate, redisTemplate);
				}
			}
		}
		return instance;
	}
	
	/*
		Basic
	 */

	public void set(String key, String val) {
		strVal.set(key, val);
	}
	
	/**
	 * Expiry is in milliseconds; for example, expires 5000 keeps the key for five seconds.
	 */
	public void set(String key, String val, long expires) {
		strVal.set(key, val, expires, TimeUnit.MILLISECONDS);
	}

	public void set(String key, String val, long expires, TimeUnit timeUnit) {
		strVal.set(key, val, expires, timeUnit);
	}

	/**
	 * Returns true only when the key did not exist and this call created it.
	 */
	public boolean setIfAbsent(String key, String val) {
		return strVal.setIfAbsent(key, val);
	}

	/**
	 * Applies the expiry only after the set succeeded, so a key that already existed keeps its own
	 * value and expiry and the method returns false.
	 */
	public boolean setIfAbsent(String key, String val, long expires, TimeUnit timeUnit) {
		if (setIfAbsent(key, val)) {
			strVal.getOperations().expire(key, expires, timeUnit);
			return true;
		}
		return false;
	}

	public void setObj(Object key, Object val) {
		objVal.set(key, val);
	}

	/**
	 * Expiry is in milliseconds, as in the matching set overload.
	 */
	public void setObj(Object key, Object val, long expires) {
		objVal.set(key, val, expires, TimeUnit.MILLISECONDS);
	}

	public void setObj(Object key, Object val, long expires, TimeUnit timeUnit) {
		objVal.set(key, val, expires, timeUnit);
		objVal.setIfAbsent(key, val);
	}

	public boolean setObjIfAbsent(Object key, Object val) {
		return objVal.setIfAbsent(key, val);
	}

	/**
	 * Same rule as setIfAbsent with expiry, over the object template.
	 */
	public boolean setObjIfAbsent(Object key, Object val, long expires, TimeUnit timeUnit) {
		if (setObjIfAbsent(key, val)) {
			objVal.getOperations().expire(key, expires, timeUnit);
			return true;
		}
		return false;
	}

	public void setHash(String key, String field, String val) {
		strHash.put(key, field, val);
	}

	/**
	 * Writes each map entry with its own hash put; a null or empty map sends nothing to Redis.
	 */
	public void setHash(String key, Map<String, String> vals) {
		if (vals != null && !vals.isEmpty()) {
			vals.forEach((k, v) -> strHash.put(key, k, v));
		}
	}

	public void setHashObj(Object key, Object field, Object val) {
		objHash.put(key, field, val);
	}

	public void setHashObj(Object key, Map<Object, Object> vals) {
		if (vals != null && !vals.isEmpty()) {
			vals.forEach((k, v) -> objHash.put(key, k, v));
		}
	}

	/**
	 * Overwrites an existing position; an index outside the list makes Redis return an error.
	 */
	public void setList(String key, int index, String val) {
		strList.set(key, index, val);
	}

	public void setListObj(Object key, int index, Object val) {
		objList.set(key, index, val);
	}

	/**
	 * Appends the values in argument order at the tail and returns the list's new length.
	 */
	public Long pushList(String key, String... vals) {
		return strList.rightPushAll(key, vals);
	}

	public Long pushListObj(Object key, Object... vals) {
		return objList.rightPushAll(key, vals);
	}

	/**
	 * Works for a key of any Redis type, since hasKey checks the key itself.
	 */
	public boolean existKey(String key) {
		return strTemplate.opsForValue().getOperations().hasKey(key);
	}

	public boolean existKeyObj(Object key) {
		return objTemplate.opsForValue().getOperations().hasKey(key);
	}

	public boolean existHashKey(String key, String field) {
		return strTemplate.opsForHash().hasKey(key, field);
	}

	public boolean existHashKeyObj(Object key, Object field) {
		return objTemplate.opsForHash().hasKey(key, field);
	}

	public String get(String key) {
		return strVal.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObj(Object key) {
		return (T)objVal.get(key);
	}

	public String getHash(String key, String field) {
		return strHash.get(key, field);
	}

	@SuppressWarnings("unchecked")
	public <T> T getHashObj(Object key, Object field) {
		return (T)objHash.get(key, field);
	}

	public Map<String, String> getAllHash(String key) {
		return strHash.entries(key);
	}

	public Map<Object, Object> getAllHashObj(Object key) {
		return objHash.entries(key);
	}

	public Set<Object> getHashKeys(String key) {
		return strTemplate.opsForHash().keys(key);
	}

	public Set<Object> getHashKeysObj(Object key) {
		return objTemplate.opsForHash().keys(key);
	}

	public long getHashSize(String key) {
		return strTemplate.opsForHash().size(key);
	}

	public long getHashSizeObj(Object key) {
		return objTemplate.opsForHash().size(key);
	}

	public String getList(String key, int index) {
		return strList.index(key, index);
	}

	public Object getListObj(Object key, int index) {
		return objList.index(key, index);
	}

	public long getListSize(String key) {
		return strList.size(key);
	}

	/**
	 * Redis range ends are inclusive and clamped to the list, so ending at the size still returns
	 * every element: for a list of 3, the range 0 to 3 yields indexes 0, 1 and 2. The size comes
	 * from a separate call made first.
	 */
	public List<String> getAllList(String key) {
		return strList.range(key, 0, getListSize(key));
	}

	public long getListSizeObj(Object key) {
		return objList.size(key);
	}

	public List<Object> getAllListObj(Object key) {
		return objList.range(key, 0, getListSizeObj(key));
	}

	/**
	 * Takes from the head while pushList appends at the tail, so values come out in the order they
	 * were pushed; a missing or empty list gives null.
	 */
	public String popList(String key) {
		return strList.leftPop(key);
	}

	public Object popListObj(Object key) {
		return objList.leftPop(key);
	}

	/**
	 * True only when a key was actually removed.
	 */
	public boolean del(String key) {
		return strTemplate.delete(key);
	}

	public boolean delObj(Object key) {
		return objTemplate.delete(key);
	}

	/**
	 * Returns how many of the given fields existed and were removed.
	 */
	public Long delHash(String key, Object... fields) {
		return strHash.delete(key, fields);
	}

	public Long delHashObj(Object key, Object... fields) {
		return objHash.delete(key, fields);
	}
	
	/**
	 * Count follows Redis LREM: positive removes that many matches from the head, negative from
	 * the tail, and zero removes all; count 2 on a, b, a, a removes the first two a values.
	 */
	public Long removeList(String key, String val, int count) {
		return strList.remove(key, count, val);
	}

	public Long removeListObj(Object key, Object val, int count) {
		return objList.remove(key, count, val);
	}

	/**
	 * Expiry is in milliseconds, like the set overloads.
	 */
	public void expire(String key, long expires) {
		strTemplate.expire(key, expires, TimeUnit.MILLISECONDS);
	}

	public void expireObj(Object key, long expires) {
		objTemplate.expire(key, expires, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * A missing key starts at 0, so increment with delta 5 on a new key returns 5; a value that is
	 * not an integer makes Redis reject the call.
	 */
	public Long increment(String key, long delta) {
		return strTemplate.opsForValue().increment(key, delta);
	}

	public Long incrHash(String key, String field, long delta) {
		return strTemplate.opsForHash().increment(key, field, delta);
	}

	/*
		Advanced 
	 */

	public Object execute(SessionCallback<Object> callback) {
		// Runs all the callback's commands on one connection, which Redis transactions with multi
		// and exec require.
		return strTemplate.execute(callback);
	}

	public Object executeObj(SessionCallback<Object> callback) {
		return objTemplate.execute(callback);
	}

	/**
	 * Called by Spring when the component is created; it stores the context for getInstance.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
}
