// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api;

public interface IModuleInformation {

    int position();
}
