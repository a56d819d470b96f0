// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api;

import de.telranix.pasw.device.core.api.connectiontype.IConnectionType;

import java.util.List;

import org.openide.util.Lookup;

/**
 * A device of the project. Its lookup holds its DeviceInformation; getService gives null for a
 * service the device does not offer.
 */
public interface IDevice {

    IDeviceInformation getDeviceInformation();

    Lookup getLookup();

    List<IDevice> getDependingDevices();

    IConnectionType getConnectionType();

    /**
     * The device this one is attached to, or null.
     */
    IDevice dependsOn();

    <T> T getService(Class<T> service);
}
