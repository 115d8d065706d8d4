// Stand-in of the host platform's key names of reversible JSON, not the real thing.
package com.torneno.core.expr.portable;

public class JsonConstants {
    public static final String TYPE_KEY = "#t";
    public static final String VALUE_KEY = "#v";
    private final String stringValueKey;
    private final String integerValueKey;

    public JsonConstants(JsonConstantsBuilder builder) {
        this.stringValueKey = builder.stringValueKey;
        this.integerValueKey = builder.integerValueKey;
    }

    /** The key of the value beside the type key, for a value of the given type. */
    public String getValueKey(Type<?> type) {
        return type == Type.STRING ? stringValueKey : type == Type.INTEGER ? integerValueKey : VALUE_KEY;
    }
}
