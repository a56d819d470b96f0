// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api;

public enum ConnectionState {
    Connected, Disconnected, ConnectionUnknown, ConnectionError
}
