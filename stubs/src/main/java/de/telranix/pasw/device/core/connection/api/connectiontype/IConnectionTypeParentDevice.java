// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.connection.api.connectiontype;

import de.telranix.pasw.device.core.api.connectiontype.IConnectionType;

/**
 * A connection through a parent device, given by its device id.
 */
public interface IConnectionTypeParentDevice extends IConnectionType {

    int getParentId();
}
