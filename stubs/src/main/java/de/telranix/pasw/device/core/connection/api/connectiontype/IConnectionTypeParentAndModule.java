// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.connection.api.connectiontype;

/**
 * A connection through a parent device and one of its extension modules.
 */
public interface IConnectionTypeParentAndModule extends IConnectionTypeParentDevice {
}
