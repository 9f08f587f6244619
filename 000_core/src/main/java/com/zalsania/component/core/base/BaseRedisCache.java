package com.zalsania.component.core.base;

/**
 * Common base of the MyBatis caches kept in Redis.
 */
public abstract class BaseRedisCache {
}
