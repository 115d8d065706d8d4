// Stand-in of the host platform's callbacks to a remote system on user and group changes, not the real thing.
package com.torneno.ag;

public interface RemoteUserSyncer {
    void onUserObjectFaviconPreferenceChanged(String username);
}
