// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.scripting.gridvis.script.requestor.base;

import java.time.Instant;

/**
 * The host's licence query. This stand-in knows no licence and says so: an empty licence ID and
 * edition, valid until the epoch.
 */
public class LicenseInfoRequestor {

    public String getLicenseID() {
        return "";
    }

    public String getEdition() {
        return "";
    }

    public Instant getValidUntil() {
        return Instant.EPOCH;
    }
}
