// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.premo.api;

/**
 * The licence a project carries.
 */
public interface IProjectLicenseInformation {

    ILicenseInfo licenseInfo();

    interface ILicenseInfo {

        long shortId();

        /**
         * The end of the licence in epoch milliseconds.
         */
        long expirationTimeUTC();
    }
}
