// Stand-in of the host platform's connected system service, on its directory; not the real thing.
package standin.host;

import com.torneno.connectedsystems.contracts.ConnectedSystemService;
import com.torneno.connectedsystems.data.ConnectedSystemData;
import java.util.Map;

public class HostConnectedSystems implements ConnectedSystemService {
    @Override
    public ConnectedSystemData getConnectedSystemData(String connectedSystemUuid) {
        Map<String, Object> properties = HostDirectory.get().connectedSystems.get(connectedSystemUuid);
        if (properties == null) {
            throw new IllegalArgumentException("No connected system " + connectedSystemUuid);
        }
        return new ConnectedSystemData(connectedSystemUuid, properties);
    }
}
