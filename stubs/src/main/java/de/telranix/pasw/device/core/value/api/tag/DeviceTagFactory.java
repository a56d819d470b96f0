// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.value.api.tag;

import de.telranix.pasw.device.core.api.IDevice;

/**
 * Registered in the default Lookup. Tags of the same device are equal.
 */
public class DeviceTagFactory implements IDeviceTagFactory {

    @Override
    public IDeviceTag getInstance(IDevice device) {
        return new DeviceTag(device);
    }

    private record DeviceTag(IDevice device) implements IDeviceTag {

        @Override
        public IDevice getDevice() {
            return device;
        }
    }
}
