// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.database;

import de.telranix.pasw.device.core.api.IDevice;

/**
 * The host's record of one device. Display name and description start as the name and an empty
 * text; the setters return the record so a caller can fill it in one expression.
 */
public class DeviceInformation {

    private final int m_DeviceId;
    private final String m_Name;
    private final String m_Type;
    private final IDevice m_Device;
    private final ValueDescCache m_ValueDescCache = new ValueDescCache();
    private String m_DisplayName;
    private String m_Description = "";
    private long m_LastSynced;
    private boolean m_Inactive;
    private boolean m_Deleted;

    public DeviceInformation(int deviceId, String name, String type, IDevice device) {
        m_DeviceId = deviceId;
        m_Name = name;
        m_Type = type;
        m_Device = device;
        m_DisplayName = name;
    }

    public int getDeviceId() {
        return m_DeviceId;
    }

    public String getName() {
        return m_Name;
    }

    public String getType() {
        return m_Type;
    }

    public IDevice getDevice() {
        return m_Device;
    }

    public ValueDescCache getValueDescCache() {
        return m_ValueDescCache;
    }

    public String getDisplayName() {
        return m_DisplayName;
    }

    public DeviceInformation setDisplayName(String displayName) {
        m_DisplayName = displayName;
        return this;
    }

    public String getDescription() {
        return m_Description;
    }

    public DeviceInformation setDescription(String description) {
        m_Description = description;
        return this;
    }

    public long getLastSynced() {
        return m_LastSynced;
    }

    public DeviceInformation setLastSynced(long lastSynced) {
        m_LastSynced = lastSynced;
        return this;
    }

    public boolean isInactive() {
        return m_Inactive;
    }

    public DeviceInformation setInactive(boolean inactive) {
        m_Inactive = inactive;
        return this;
    }

    public boolean isDeleted() {
        return m_Deleted;
    }

    public DeviceInformation setDeleted(boolean deleted) {
        m_Deleted = deleted;
        return this;
    }

    @Override
    public String toString() {
        return m_Name;
    }
}
