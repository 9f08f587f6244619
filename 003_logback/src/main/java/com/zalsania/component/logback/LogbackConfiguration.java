/*
 * Spring configuration that registers every component found in this package and its subpackages.
 */
package com.zalsania.component.logback;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value="com.zalsania.component.logback")
public class LogbackConfiguration {
}
