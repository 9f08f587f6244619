package com.zalsania.component.mybatis.runner;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Binds "db.config.*": url, username and password of the database, and script, the classpath
 * location of the application's table script.
 */
@Component
@ConfigurationProperties(prefix = "db")
public class DbConfig {

    /**
     * Each key is the part after db.config., e.g. db.config.url gives url.
     */
    private Map<String, String> config = new HashMap<>();

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }
}
