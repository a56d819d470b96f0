// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.value.api.tag;

import de.telranix.pasw.device.core.api.IDevice;

public interface IDeviceTagFactory {

    IDeviceTag getInstance(IDevice device);
}
