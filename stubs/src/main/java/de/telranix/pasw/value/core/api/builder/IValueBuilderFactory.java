// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.api.builder;

import de.telranix.pasw.value.core.api.IValue;

public interface IValueBuilderFactory {

    /**
     * A builder holding the value's name and tags.
     */
    IValueBuilder of(IValue value);
}
