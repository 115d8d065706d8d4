// Stand-in of the host platform's names of object properties, not the real thing.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
    NAME("name"),
    UUID("uuid"),
    ID("id"),
    DESCRIPTION("description");

    private final String expressionName;

    ObjectPropertyName(String expressionName) {
        this.expressionName = expressionName;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public static ObjectPropertyName getPropertyNameByExpressionName(String expressionName) {
        for (ObjectPropertyName name : values()) {
            if (name.expressionName.equalsIgnoreCase(expressionName)) {
                return name;
            }
        }
        throw new IllegalArgumentException("No object property " + expressionName);
    }
}
