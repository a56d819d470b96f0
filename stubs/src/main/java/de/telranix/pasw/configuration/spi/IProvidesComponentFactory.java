// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configuration.spi;

import org.openide.util.Lookup;

public interface IProvidesComponentFactory {

    Lookup getComponentFactoryLookup();
}
