// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.api.builder;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.api.tag.IType;

public interface IValueBuilder {

    IValueBuilder type(IType type);

    IValueBuilder tagged(ITag tag);

    /**
     * Drops the tags of the given type.
     */
    IValueBuilder remove(Class<?> tagType);

    IValue build();
}
