// Stand-in of the host platform's group, not the real thing.
package com.torneno.suiteapi.personalization;

public class Group {
    protected Long id;
    protected String uuid;
    protected String name;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getGroupName() {
        return name;
    }
}
