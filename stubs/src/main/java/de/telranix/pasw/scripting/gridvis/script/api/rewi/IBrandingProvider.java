// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.scripting.gridvis.script.api.rewi;

public interface IBrandingProvider {

    String getBranding();
}
