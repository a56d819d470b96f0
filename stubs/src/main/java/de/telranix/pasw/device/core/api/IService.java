// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api;

/**
 * A device service; it reports problems to its message listeners and must be closed after use.
 */
public interface IService {

    void closeService();

    void addMessageListener(IServiceMessageListener listener);
}
