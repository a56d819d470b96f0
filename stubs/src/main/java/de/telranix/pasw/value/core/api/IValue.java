// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.api;

import de.telranix.pasw.value.core.api.tag.ITag;

import java.util.Optional;

/**
 * A measured quantity with its tags; equal values have the same name and tags.
 */
public interface IValue extends ITag {

    String getName();

    <T> Optional<T> lookup(Class<T> tagType);
}
