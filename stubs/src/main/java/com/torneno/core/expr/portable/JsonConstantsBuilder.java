// Stand-in of the host platform's builder of reversible JSON key names, not the real thing.
package com.torneno.core.expr.portable;

public class JsonConstantsBuilder {
    String typeKey = "#t";
    String valueKey = "#v";

    public JsonConstantsBuilder setStringKeyValueKey(String key) {
        this.typeKey = key;
        return this;
    }

    public JsonConstantsBuilder setIntegerValueKey(String key) {
        this.valueKey = key;
        return this;
    }
}
