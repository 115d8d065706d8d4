// Stand-in of the host platform's holder of its Spring context, not the real thing.
package com.torneno.common.config;

import org.springframework.context.ApplicationContext;

public final class ApplicationContextHolder {
    private static volatile ApplicationContext context;

    private ApplicationContextHolder() {
    }

    public static void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return context.getBean(beanClass);
    }
}
