/*
 * When Spring creates this component it stores the application context in a static field, so
 * static code can then fetch beans by type.
 */
package com.zalsania.component.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside Spring's injection the beans of the running application context.
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    /**
     * Null until Spring has created this component, so getBean works only after that.
     */
    private static ApplicationContext context;

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }
}
