// Stand-in of the host platform's start: loads the plug-in's Spring configuration and serves its handlers on Jetty; not the real thing.
package standin.host;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.HttpRequestHandler;

public final class HostStart {
    public static final String PLUGIN_CONFIGURATION = "com.torneno.rpa.AppianRpaRootSpringConfig";
    public static final String PLUGIN_LISTENER = "com.torneno.rpa.user.OnStartupRpaUserSyncer";

    private HostStart() {
    }

    public static void main(String[] args) throws Exception {
        // A file path given by the host.directory system property wins over the bundled default
        // resource.
        String data = System.getProperty("host.directory");
        if (data != null) {
            try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(new File(data).toPath())) {
                HostDirectory.read(reader);
            }
        } else {
            HostDirectory.load(HostDirectory.DEFAULT_RESOURCE);
        }
        Server server = serve(createContext(), ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getServerPort());
        server.join();
    }

    /** The host stand-in's beans plus the plug-in's root configuration, loaded by its class name. */
    public static AnnotationConfigApplicationContext createContext() throws ClassNotFoundException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(HostSpringConfig.class, Class.forName(PLUGIN_CONFIGURATION));
        ApplicationContextHolder.setApplicationContext(context);
        context.refresh();
        return context;
    }

    /**
     * Creates the empty sync lock file under the host's base path when it is missing, as the host does before its listeners
     * run; a later start finds it written by the node that synced and skips the sync.
     */
    public static File createSyncLockFile() throws IOException {
        File lock = new File(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBasePath(), "shared/sync-rpa-users.lock");
        lock.getParentFile().mkdirs();
        lock.createNewFile();
        return lock;
    }

    public static Server serve(AnnotationConfigApplicationContext context, int port) throws Exception {
        Server server = new Server(port);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/suite");
        handler.addServlet(new ServletHolder(servlet(context.getBean("appianRpaRequestHandler", HttpRequestHandler.class))), "/rpa/rest/*");
        handler.addServlet(new ServletHolder(servlet(context.getBean("appianRpaLoginRequestHandler", HttpRequestHandler.class))), "/rpa/login");
        handler.addFilter(new FilterHolder(new HostSignIn(context.getBean(HostUsers.class),
            context.getBean(HttpBasicAuthenticationEntryPoint.class))), "/rpa/login", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new HostWebApi()), "/webapi/*");
        handler.addFilter(new FilterHolder(context.getBean("rpaTokenFilter", Filter.class)), "/webapi/*", EnumSet.of(DispatcherType.REQUEST));
        // The lock file has to exist before the listener is added, since Jetty runs that listener
        // when the server starts.
        createSyncLockFile();
        handler.addEventListener((ServletContextListener) Class.forName(PLUGIN_LISTENER).getConstructor().newInstance());
        server.setHandler(handler);
        server.start();
        return server;
    }

    private static HttpServlet servlet(HttpRequestHandler requestHandler) {
        return new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    requestHandler.handleRequest(req, resp);
                } catch (javax.servlet.ServletException e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
