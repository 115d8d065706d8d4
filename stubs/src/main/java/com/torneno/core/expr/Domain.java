// Stand-in of the host platform's variable domains (pv!, ri!, local!, fn!, ...), not the real thing.
package com.torneno.core.expr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Domain {
    private static final Map<String, Domain> KNOWN = new ConcurrentHashMap<>();
    public static final Domain SYS = known("SYSTEM_SYSRULES");
    public static final Domain FN = known("fn");
    public static final Domain PV = known("pv");
    public static final Domain RI = known("ri");
    public static final Domain LOCAL = known("local");
    public static final Domain AC = known("ac");
    public static final Domain TP = known("tp");
    public static final Domain PP = known("pp");
    public static final Domain CONS = known("cons");
    public static final Domain RULE = known("rule");
    public static final Domain TYPE = known("type");

    private final String domainName;
    private final boolean custom;

    private Domain(String domainName, boolean custom) {
        this.domainName = domainName;
        this.custom = custom;
    }

    private static Domain known(String name) {
        Domain domain = new Domain(name, false);
        KNOWN.put(name.toLowerCase(), domain);
        return domain;
    }

    public static Domain getDomain(String domainName) {
        Domain domain = KNOWN.get(domainName.toLowerCase());
        return domain != null ? domain : new Domain(domainName, true);
    }

    public boolean isCustom() {
        return custom;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Domain && ((Domain) o).domainName.equalsIgnoreCase(domainName);
    }

    @Override
    public int hashCode() {
        return domainName.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return domainName;
    }
}
