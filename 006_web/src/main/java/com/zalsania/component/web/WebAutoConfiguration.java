/*
 * Spring configuration that scans this package for ordinary Spring beans and for annotated servlet
 * filters, servlets and listeners.
 */
package com.zalsania.component.web;

import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.zalsania.component.web")
@ServletComponentScan("com.zalsania.component.web")
public class WebAutoConfiguration {

}
