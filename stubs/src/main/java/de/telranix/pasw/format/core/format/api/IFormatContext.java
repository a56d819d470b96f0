// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api;

import java.util.Optional;

/**
 * The settings for formatting one value, found by their type.
 */
public interface IFormatContext {

    <T> Optional<T> lookup(Class<T> type);
}
