// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.sharedplugins.access;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class SharedPluginLookup {

    private SharedPluginLookup() {
    }

    /**
     * The services registered under META-INF/services for the class loader of the given class.
     */
    public static Lookup getContext(Class<?> type) {
        return Lookups.metaInfServices(type.getClassLoader());
    }
}
