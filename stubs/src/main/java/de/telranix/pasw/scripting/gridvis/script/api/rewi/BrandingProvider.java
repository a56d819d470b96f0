// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.scripting.gridvis.script.api.rewi;

/**
 * Registered in the default Lookup. The branding is the setting telranix.branding, a system
 * property, and gridvis when it is not set.
 */
public class BrandingProvider implements IBrandingProvider {

    @Override
    public String getBranding() {
        return System.getProperty("telranix.branding", "gridvis");
    }
}
