// Stand-in of the host platform's connected system service, not the real thing.
package com.torneno.connectedsystems.contracts;

import com.torneno.connectedsystems.data.ConnectedSystemData;

public interface ConnectedSystemService {
    ConnectedSystemData getConnectedSystemData(String connectedSystemUuid);
}
