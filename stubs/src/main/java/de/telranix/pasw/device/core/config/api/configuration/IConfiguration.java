// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.api.configuration;

import de.telranix.pasw.device.core.api.IModuleInformation;

/**
 * A device configuration; an item it does not hold is null.
 */
public interface IConfiguration {

    <T> T getConfigurationItem(Class<T> item);

    <T> T getConfigurationItem(Class<T> item, IModuleInformation module);
}
