/*
 * Wraps a DeviceInformation, which must not be null, together with an optional device tag. Apart
 * from the getters for those two fields, every getter delegates to the wrapped DeviceInformation.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;

/**
 * delegator to DeviceInformation
 * changes to deviceTag will be not remembered across instances of DeviceDataHolder
 */
public class DeviceDataHolder {
	protected DeviceInformation m_DeviceInformation;
	protected IDeviceTag m_DeviceTag;

	public DeviceDataHolder(DeviceInformation deviceInfo) {
		// The tag stays null until setDeviceTag is called.
		this(deviceInfo, null);
	}

	public DeviceDataHolder(DeviceInformation deviceInfo, IDeviceTag tag) {
		// Failing here lets the delegating getters dereference m_DeviceInformation without further
		// checks.
		if (deviceInfo == null) {
			throw new IllegalArgumentException("DeviceInformation must not be null");
		}
		m_DeviceInformation = deviceInfo;
		// The tag may be null, in which case getDeviceTag returns null.
		m_DeviceTag = tag;
	}

	public void setDeviceTag(IDeviceTag tag) {
		m_DeviceTag = tag;
	}

    public DeviceInformation getDeviceInformation()
    {
        return m_DeviceInformation;
    }

	public IDeviceTag getDeviceTag() {
		return m_DeviceTag;
	}

	public IDevice getDevice() {
		return m_DeviceInformation.getDevice();
	}

	public String getName() {
		return m_DeviceInformation.getName();
	}

	public String getDisplayName() {
		return m_DeviceInformation.getDisplayName();
	}

	public String getDescription() {
		return m_DeviceInformation.getDescription();
	}

	public String getType() {
		return m_DeviceInformation.getType();
	}

	public int getDeviceId() {
		return m_DeviceInformation.getDeviceId();
	}

	public long getLastSynced() {
		return m_DeviceInformation.getLastSynced();
	}
}
