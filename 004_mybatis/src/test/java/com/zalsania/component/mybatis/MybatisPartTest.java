package com.zalsania.component.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.component.mybatis.cache.ScheduleRedisCache;
import com.zalsania.component.mybatis.runner.DbRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.ibatis.annotations.CacheNamespace;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Property;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = MybatisPartTest.App.class, properties = {
        "spring.datasource.url=" + MybatisPartTest.URL,
        "spring.datasource.username=root",
        "db.config.url=" + MybatisPartTest.URL,
        "db.config.username=root",
        "db.config.password=",
        "db.config.script=classpath:component_test_schema.sql"})
class MybatisPartTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    static final String TABLE_COUNT =
            "select count(*) from information_schema.tables where table_schema = 'test' and table_name = 'component_test_user'";

    /**
     * Whether the table existed when an ordinary CommandLineRunner ran.
     */
    static boolean tableAtRunner;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        @Bean
        CommandLineRunner laterRunner(JdbcTemplate jdbc) {
            // An ordinary runner that records whether the table already exists. The first test
            // needs true, which shows the table script ran ahead of this runner.
            return args -> tableAtRunner = jdbc.queryForObject(TABLE_COUNT, Integer.class) == 1;
        }
    }

    // Its cache lives in Redis under the mapper's namespace. The test expects entries to be gone
    // within 600 ms, which is past the 500 ms flushInterval.
    @Mapper
    @CacheNamespace(implementation = ScheduleRedisCache.class,
            properties = @Property(name = "flushInterval", value = "500"))
    interface UserMapper {
        @Select("select name from component_test_user where id = #{id}")
        String findName(int id);

        @Insert("insert into component_test_user (id, name) values (#{id}, #{name})")
        void insert(@Param("id") int id, @Param("name") String name);
    }

    @Autowired
    private DbRunner dbRunner;

    @Autowired
    private UserMapper mapper;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeAll
    static void dropTable() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "root", "")) {
            connection.createStatement().execute("drop table if exists component_test_user");
        }
    }

    @AfterAll
    static void clearCache() {
        // A cache built with the mapper's class name reaches the same Redis entries as the
        // mapper's namespace, so this call empties them for the next run.
        new ScheduleRedisCache(UserMapper.class.getName()).clear();
    }

    @Test
    void tablesMadeBeforeOtherRunnersAndAgainOnNextStart() {
        assertTrue(tableAtRunner);
        // Running the script again on the existing table must not fail, and it still leaves
        // exactly one table.
        dbRunner.run();
        assertEquals(1, jdbc.queryForObject(TABLE_COUNT, Integer.class));
    }

    @Test
    void repeatedQueryAnsweredFromRedisUntilFlushOrWrite() throws InterruptedException {
        mapper.insert(1, "a");
        assertEquals("a", mapper.findName(1));
        // A JDBC update bypasses MyBatis, so the cached "a" is still returned.
        jdbc.update("update component_test_user set name = 'b' where id = 1");
        assertEquals("a", mapper.findName(1));
        // 600 ms exceeds the 500 ms flushInterval, so the entry is gone and the query reads "b".
        Thread.sleep(600);
        assertEquals("b", mapper.findName(1));
        jdbc.update("update component_test_user set name = 'c' where id = 1");
        assertEquals("b", mapper.findName(1));
        // A mapper insert writes in the same namespace and flushes its cache, so the next read
        // sees "c" at once.
        mapper.insert(2, "x");
        assertEquals("c", mapper.findName(1));
    }
}
