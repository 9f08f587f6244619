package com.zalsania.mysql;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * 建表: runs each statement of the table script against the database named in the config.
 */
public class TableInitializer {

    private static final Logger log = LoggerFactory.getLogger(TableInitializer.class);

    /**
     * @param config url, username, password and script (a classpath location)
     */
    public static void init(Map<String, String> config) {
        String script = config.get("script");
        // Opens its own DriverManager connection rather than the application's DataSource; the
        // connection is closed when the block ends.
        try (Connection connection = DriverManager.getConnection(
                config.get("url"), config.get("username"), config.get("password"))) {
            // The script is read as UTF-8 and run statement by statement. Script errors are
            // unchecked and pass through unwrapped; only SQLException is wrapped below.
            ScriptUtils.executeSqlScript(connection, new EncodedResource(
                    new DefaultResourceLoader().getResource(script), StandardCharsets.UTF_8));
            log.info("建表完成 > script: {}", script);
        } catch (SQLException e) {
            throw new IllegalStateException("建表失败 > script: " + script, e);
        }
    }
}
