// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api.connectiontype;

import de.telranix.pasw.device.core.api.ConnectionState;

public interface IConnectionType {

    boolean isConnectable();

    ConnectionState getConnectionState();
}
