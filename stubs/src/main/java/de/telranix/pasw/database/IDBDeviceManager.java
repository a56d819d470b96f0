// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.database;

import java.util.List;

public interface IDBDeviceManager {

    List<DeviceInformation> getDevices();
}
