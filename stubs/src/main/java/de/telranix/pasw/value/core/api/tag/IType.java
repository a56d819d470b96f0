// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.api.tag;

/**
 * The phase or input a value belongs to.
 */
public interface IType extends ITag {
}
