// Stand-in of the host platform's builder of reversible JSON key names, not the real thing.
package com.torneno.core.expr.portable;

public class JsonConstantsBuilder {
    String stringValueKey = JsonConstants.VALUE_KEY;
    String integerValueKey = JsonConstants.VALUE_KEY;

    /** The key of the value of a text. */
    public JsonConstantsBuilder setStringKeyValueKey(String key) {
        this.stringValueKey = key;
        return this;
    }

    /** The key of the value of an integer. */
    public JsonConstantsBuilder setIntegerValueKey(String key) {
        this.integerValueKey = key;
        return this;
    }
}
