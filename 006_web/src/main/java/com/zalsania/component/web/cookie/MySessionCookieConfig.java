/*
 * Extends the servlet session cookie settings with accessors for a domain pattern, a jvmRoute
 * value and a Base64 encoding flag.
 */
package com.zalsania.component.web.cookie;

import javax.servlet.SessionCookieConfig;

/**
 * 自定义SessionCookieConfig, 增加jvmRoute属性
 *
 */
public interface MySessionCookieConfig extends SessionCookieConfig {

  String getDomainPattern();

  void setDomainPattern(String domainPattern);

  /**
   * 用来做负载均衡的
   * @return  jvmRoute
   */
  String getJvmRoute();

  void setJvmRoute(String jvmRoute);

  boolean isUseBase64Encoding();

  void setUseBase64Encoding(boolean useBase64Encoding);
}
