// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configurationitems;

import de.telranix.pasw.database.DeviceInformation;

import java.util.List;

/**
 * The devices an export offers for selection.
 */
public class ConfigurationItemDeviceList {

    private final List<DeviceInformation> m_Devices;

    public ConfigurationItemDeviceList(List<DeviceInformation> devices) {
        m_Devices = devices;
    }

    public List<DeviceInformation> getDevices() {
        return m_Devices;
    }

    /**
     * 0 selects a single device, 2 several.
     */
    public int getSelectionMode() {
        return 0;
    }

    public String getDisplayName() {
        return "Devices";
    }
}
