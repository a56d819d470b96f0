// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.service.api.services.systeminfo;

/**
 * System information items; each is read by its key.
 */
public enum SystemInfoBaseItems {
    MEASUREMENT_GROUP_MODE, VIRTUAL_METER_STATE;

    public String getSystemInfoItem() {
        return name();
    }
}
