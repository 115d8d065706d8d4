// Stand-in of the host platform's id of a process engine server, not the real thing.
package com.appian.komodo.config;

public final class EngineId {
    private final int number;

    public EngineId(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
