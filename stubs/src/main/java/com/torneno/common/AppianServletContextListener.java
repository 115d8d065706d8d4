// Stand-in of the host platform's base of its servlet context listeners, not the real thing.
package com.torneno.common;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public abstract class AppianServletContextListener implements ServletContextListener {
    @Override
    public void contextInitialized(ServletContextEvent event) {
        contextInitialized0(event);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }

    protected abstract void contextInitialized0(ServletContextEvent event);
}
