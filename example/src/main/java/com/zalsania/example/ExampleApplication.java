package com.zalsania.example;

import com.alibaba.dubbo.config.spring.context.annotation.DubboComponentScan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application with all six parts on its classpath; each part's beans come through its
 * auto-configuration.
 */
@SpringBootApplication
@DubboComponentScan("com.zalsania.example")
public class ExampleApplication {

    public static void main(String[] args) {
        // The scanned package must contain EchoServiceImpl and ExampleController, or the service
        // is not exported and the @Reference field stays unset.
        SpringApplication.run(ExampleApplication.class, args);
    }
}
