// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.api.services;

import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IModuleInformation;
import de.telranix.pasw.device.core.api.IService;

import java.io.IOException;
import java.util.Optional;

public interface IModuleService extends IService {

    Optional<IModuleInformation> getModuleForDevice(IDevice device) throws IOException;
}
