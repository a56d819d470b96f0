// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.scripting.gridvis.script.requestor;

import de.telranix.pasw.value.core.format.valuename.IValueNameFormatterFactory;

public interface IValueNameFormatterFactoryRequestor {

    void setIValueNameFormatterFactory(IValueNameFormatterFactory factory);
}
