// Stand-in of the host platform's identifier of a function or variable (domain plus name), not the real thing.
package com.torneno.core.expr;

import java.util.Objects;

public final class Id {
    private final Domain domain;
    private final String name;

    public Id(Domain domain, String name) {
        this.domain = domain;
        this.name = name;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id && ((Id) o).domain.equals(domain) && ((Id) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, name.toLowerCase());
    }

    @Override
    public String toString() {
        return domain + "!" + name;
    }
}
