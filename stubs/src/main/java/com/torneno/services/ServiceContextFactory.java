// Stand-in of the host platform's factory of service contexts, not the real thing.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;
import standin.host.HostDirectory;
import standin.host.HostDirectory.HostUser;

public final class ServiceContextFactory {
    private ServiceContextFactory() {
    }

    public static ServiceContext getServiceContext(String username) {
        return new Context(username);
    }

    /** Fills in the user's locale and time zone from the host's directory (US and GMT when unknown). */
    public static void populateServiceContextI18nSettings(ServiceContext serviceContext) {
        Context context = (Context) serviceContext;
        HostUser user = context.username == null ? null : HostDirectory.get().user(context.username).orElse(null);
        context.locale = user == null ? Locale.US : user.locale();
        context.timeZone = user == null ? TimeZone.getTimeZone("GMT") : user.timeZone();
    }

    private static final class Context implements ServiceContext {
        private final String username;
        private Locale locale = Locale.US;
        private TimeZone timeZone = TimeZone.getTimeZone("GMT");

        private Context(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public Locale getLocale() {
            return locale;
        }

        @Override
        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
