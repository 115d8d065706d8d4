// Stand-in of the host platform's settings of JSON output, not the real thing.
package com.torneno.core.expr.portable;

public class JsonContext {
    private final boolean reversible;
    private final boolean skipNullField;
    private final boolean shortcircuitCommonVariants;
    private final JsonConstants constants;

    public JsonContext(JsonContextBuilder builder) {
        this.reversible = builder.reversible;
        this.skipNullField = builder.skipNullField;
        this.shortcircuitCommonVariants = builder.shortcircuitCommonVariants;
        this.constants = builder.constants != null ? builder.constants : new JsonConstants(new JsonConstantsBuilder());
    }

    public boolean isReversible() {
        return reversible;
    }

    public boolean isSkipNullField() {
        return skipNullField;
    }

    public boolean isShortcircuitCommonVariants() {
        return shortcircuitCommonVariants;
    }

    public JsonConstants getConstants() {
        return constants;
    }
}
