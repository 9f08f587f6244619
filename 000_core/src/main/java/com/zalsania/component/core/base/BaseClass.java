package com.zalsania.component.core.base;

/**
 * 各组件类的公共基类
 */
public abstract class BaseClass {

    /**
     * Null, empty and whitespace-only text are blank.
     */
    protected boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /**
     * True only for text holding at least one non-whitespace character.
     */
    protected boolean notBlank(String str) {
        return !isBlank(str);
    }
}
