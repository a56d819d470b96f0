// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.service.api.services;

import de.telranix.pasw.device.core.api.IService;

import java.io.IOException;

/**
 * Reads a system information item, named by its key, from the device; null when unknown.
 */
public interface ISystemInfoService extends IService {

    String getSystemInfoItem(String item) throws IOException;
}
