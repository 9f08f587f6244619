/*
 * MyBatis mapper that reads one example_user row by id as a column-to-value map, with the
 * namespace's second-level cache set to ScheduleRedisCache.
 */
package com.zalsania.example;

import com.zalsania.component.mybatis.cache.ScheduleRedisCache;

import java.util.Map;

import org.apache.ibatis.annotations.CacheNamespace;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

/**
 * Rows of example_user, cached in Redis by 004_mybatis's ScheduleRedisCache.
 */
@Mapper
@CacheNamespace(implementation = ScheduleRedisCache.class)
public interface ExampleMapper {

    /**
     * #{id} is bound as a prepared-statement parameter rather than spliced into the SQL text.
     */
    @Select("select id, name from example_user where id = #{id}")
    Map<String, Object> findUser(int id);
}
