package com.zalsania.component.web.constants;

/**
 * 用户session体系的常量
 *
 */
public interface SessionConstants {

    /**
     * 登录的用户session常量
     */
    String SESSION_USER = "session_user";

    /**
     * 后台管理的用户session常量
     */
    String SESSION_ADMIN_USER = "session_admin_user";

    /**
     * 手机验证码
     */
    String MOBILE_CODE = "session_mobile_code";

    /**
     * 手机验证码失效期
     */
    String MOBILE_CODE_EXPIRED = "session_mobile_expired";
}
