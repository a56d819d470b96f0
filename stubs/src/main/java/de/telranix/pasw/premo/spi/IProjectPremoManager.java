// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.premo.spi;

import de.telranix.pasw.premo.api.IProjectLicenseInformation;

/**
 * The licence manager of a project, found in the project's lookup.
 */
public interface IProjectPremoManager {

    IProjectLicenseInformation getProjectLicenseInformationObject();

    boolean isTrial();

    IEdition getEdition();
}
