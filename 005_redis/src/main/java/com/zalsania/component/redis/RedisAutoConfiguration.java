/*
 * Registers the Spring components of this redis package and its subpackages through one component
 * scan.
 */
package com.zalsania.component.redis;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value = {
        "com.zalsania.component.redis"})
public class RedisAutoConfiguration {

}
