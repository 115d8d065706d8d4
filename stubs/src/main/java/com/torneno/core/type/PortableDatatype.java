// Stand-in of the host platform's data type definition, not the real thing.
package com.torneno.core.type;

import java.util.Locale;
import java.util.function.Function;

public class PortableDatatype {
    private final Long id;
    private final String name;
    private final Object qualifiedName;
    private final InstanceProperty[] instanceProperties;
    private final Function<Locale, String> localizedName;

    public PortableDatatype(Long id, String name, Object qualifiedName, InstanceProperty[] instanceProperties,
                            Function<Locale, String> localizedName) {
        this.id = id;
        this.name = name;
        this.qualifiedName = qualifiedName;
        this.instanceProperties = instanceProperties;
        this.localizedName = localizedName;
    }

    public String getLocalizedName(Locale locale) {
        return localizedName.apply(locale);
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
