/*
 * Spring configuration that scans the freemarker component package and loads freemarker.properties
 * from the classpath.
 */
package com.zalsania.component.freemarker;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan(value = {"com.zalsania.component.freemarker"})
@PropertySource("classpath:freemarker.properties")
public class FMAutoConfiguration {
}
