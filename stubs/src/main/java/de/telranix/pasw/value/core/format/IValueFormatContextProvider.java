// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.format;

import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.value.core.api.IValue;

public interface IValueFormatContextProvider {

    /**
     * A fresh context, so changes to it affect only the caller.
     */
    IFormatContext forValue(IValue value);
}
