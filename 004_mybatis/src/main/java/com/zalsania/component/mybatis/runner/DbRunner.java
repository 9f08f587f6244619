/*
 * At application startup, Spring Boot calls run, which passes the injected DbConfig's
 * configuration to TableInitializer.init before any other ordered command-line runner.
 */
package com.zalsania.component.mybatis.runner;

import com.zalsania.mysql.TableInitializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MIN_VALUE)
public class DbRunner implements CommandLineRunner {

    @Autowired
    private DbConfig dbConfig;

    @Override
    public void run(String... args) {
        TableInitializer.init(this.dbConfig.getConfig());
    }
}
