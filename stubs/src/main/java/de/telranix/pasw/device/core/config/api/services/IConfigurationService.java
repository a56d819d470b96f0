// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.api.services;

import de.telranix.pasw.device.core.api.IService;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;

public interface IConfigurationService extends IService {

    IConfiguration getConfiguration() throws NoConfigurationFoundException;
}
