// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api;

/**
 * A message of a service; it reports an error when it carries an exception.
 */
public interface IServiceMessage {

    String getMessage();

    Throwable getException();
}
