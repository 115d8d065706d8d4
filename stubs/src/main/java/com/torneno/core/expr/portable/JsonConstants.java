// Stand-in of the host platform's key names of reversible JSON, not the real thing.
package com.torneno.core.expr.portable;

public class JsonConstants {
    private final String typeKey;
    private final String valueKey;

    public JsonConstants(JsonConstantsBuilder builder) {
        this.typeKey = builder.typeKey;
        this.valueKey = builder.valueKey;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getValueKey() {
        return valueKey;
    }
}
