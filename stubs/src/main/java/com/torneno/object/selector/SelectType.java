// Stand-in of the host platform's selected object type, not the real thing.
package com.torneno.object.selector;

public class SelectType implements Select {
    private final Long objectType;

    public SelectType(Long objectType) {
        this.objectType = objectType;
    }

    public Long getObjectType() {
        return objectType;
    }
}
