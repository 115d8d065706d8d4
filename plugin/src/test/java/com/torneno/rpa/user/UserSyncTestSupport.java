package com.torneno.rpa.user;

import com.torneno.rpa.PluginTestSupport;
import java.io.StringReader;
import java.util.Arrays;
import javax.servlet.ServletContextEvent;
import org.junit.jupiter.api.AfterEach;
import org.springframework.mock.web.MockServletContext;
import standin.host.HostDirectory;
import standin.rpaserver.RpaServerStandIn;

/** The RPA server stand-in on 8082 as the plug-in calls it; host data and settings put back after each test. */
abstract class UserSyncTestSupport extends PluginTestSupport {
    static final String ADMIN = "6f1d2c3a-0001-4a1b-9c01-a0000000000a";
    static final String DANA = "6f1d2c3a-0002-4a1b-9c01-d0000000000d";
    static final String OLGA = "6f1d2c3a-0003-4a1b-9c01-00000000000e";
    static final String SVC = "6f1d2c3a-0004-4a1b-9c01-500000000005";
    static final String BOB = "6f1d2c3a-0005-4a1b-9c01-b0000000000b";
    RpaServerStandIn rpa;

    void startRpa() throws Exception {
        stopRpa();
        rpa = RpaServerStandIn.start(8082, RPA_TOKEN, null);
    }

    void stopRpa() {
        if (rpa != null) {
            rpa.stop();
            rpa = null;
        }
    }

    @AfterEach
    void putBack() {
        stopRpa();
        Arrays.asList("conf.features.rpa.user.sync.enabled", "conf.suite.redis.enabled", "rpa.version").forEach(System::clearProperty);
        HostDirectory.load(HostDirectory.DEFAULT_RESOURCE);
    }

    /** What the RPA server holds of the user, as text. */
    String sent(String uuid, String key) {
        return rpa.users().get(uuid).get(key).getAsString();
    }

    static ServletContextEvent startEvent() {
        return new ServletContextEvent(new MockServletContext());
    }

    /** Host data of n active designers user1..userN; user51 has no uuid, so the RPA server refuses it. */
    static void loadDesigners(int n) {
        StringBuilder users = new StringBuilder();
        StringBuilder members = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            String sep = i > 1 ? "," : "";
            users.append(sep).append(String.format("{\"id\":%d,\"uuid\":%s,\"username\":\"user%d\",\"userTypeId\":1,\"status\":1}",
                i, i == 51 ? "null" : "\"u-" + i + "\"", i));
            members.append(sep).append("\"user").append(i).append("\":0");
        }
        HostDirectory.read(new StringReader("{\"users\":[" + users + "],\"groups\":[{\"id\":1,\"members\":{" + members
            + "}},{\"id\":2},{\"id\":3}]}"));
    }
}
