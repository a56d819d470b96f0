// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.value.api.tag;

import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.value.core.api.tag.ITag;

/**
 * Marks a value as one of a device.
 */
public interface IDeviceTag extends ITag {

    IDevice getDevice();
}
