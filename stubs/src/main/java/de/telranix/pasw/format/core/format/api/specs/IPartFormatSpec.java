// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api.specs;

/**
 * Which parts of a formatted value show: the number, the prefix and unit after it.
 */
public interface IPartFormatSpec {

    void setValuePartVisible(boolean visible);

    void setPostfixPartVisible(boolean visible);
}
