package com.zalsania.component.core.constants;

import java.util.Map;

/**
 * 公共常量, read-only code-to-label choices for templates.
 */
public interface ComConstants {

    /**
     * 状态: 1 启用 / 0 禁用
     */
    Map<Integer, String> STATUSES = Map.of(1, "启用", 0, "禁用");

    /**
     * 是否: 1 是 / 0 否
     */
    Map<Integer, String> WHETHERS = Map.of(1, "是", 0, "否");
}
