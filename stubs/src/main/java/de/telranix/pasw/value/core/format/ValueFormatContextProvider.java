// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.format;

import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.fluent.builder.Value;

/**
 * Gives the contexts of values made by ValueBuilder; a project puts it in its lookup.
 */
public class ValueFormatContextProvider implements IValueFormatContextProvider {

    @Override
    public IFormatContext forValue(IValue value) {
        return new ValueFormatContext(((Value) value).getKind().getUnit());
    }
}
