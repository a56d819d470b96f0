// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.service.api.services;

public class NoConfigurationFoundException extends Exception {

    public NoConfigurationFoundException(String message) {
        super(message);
    }
}
