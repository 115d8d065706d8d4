// Stand-in of the host platform's builder of JSON output settings, not the real thing.
package com.torneno.core.expr.portable;

public class JsonContextBuilder {
    boolean reversible = true;
    boolean skipNullField;
    boolean shortcircuitCommonVariants;
    JsonConstants constants;

    public JsonContextBuilder setShortcircuitCommonVariants(boolean value) {
        this.shortcircuitCommonVariants = value;
        return this;
    }

    public JsonContextBuilder setJsonConstants(JsonConstants constants) {
        this.constants = constants;
        return this;
    }

    public JsonContextBuilder setSkipNullField(boolean value) {
        this.skipNullField = value;
        return this;
    }

    public JsonContextBuilder setReversible(boolean value) {
        this.reversible = value;
        return this;
    }
}
