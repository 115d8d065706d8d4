// Stand-in of the host platform's expression rule, not the real thing.
package com.torneno.suiteapi.rules;

/**
 * Holds a rule's name, definition and parameters, set once.
 */
public class FreeformRule {
    private final String name;
    private final String definition;
    private final NamedTypedValue[] params;

    public FreeformRule(String name, String definition, NamedTypedValue[] params) {
        this.name = name;
        this.definition = definition;
        this.params = params;
    }

    public NamedTypedValue[] getParams() {
        return params;
    }

    public String getDefinition() {
        return definition;
    }

    public String getName() {
        return name;
    }
}
