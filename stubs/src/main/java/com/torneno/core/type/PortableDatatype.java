// Stand-in of the host platform's data type definition, not the real thing.
package com.torneno.core.type;

import java.util.Locale;

public class PortableDatatype {
    private final Long id;
    private final String name;
    private final Object qualifiedName;
    private final InstanceProperty[] instanceProperties;

    public PortableDatatype(Long id, String name, Object qualifiedName, InstanceProperty[] instanceProperties) {
        this.id = id;
        this.name = name;
        this.qualifiedName = qualifiedName;
        this.instanceProperties = instanceProperties;
    }

    public String getLocalizedName(Locale locale) {
        return name;
    }

    public InstanceProperty[] getInstanceProperties() {
        return instanceProperties;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getQualifiedName() {
        return qualifiedName;
    }
}
