// Stand-in of the host platform's work service of a process engine, not the real thing.
package com.torneno.process.workpoller;

import java.util.Map;

public interface WorkService {
    void readyWork(long workId, Map<String, String> workContext);
}
