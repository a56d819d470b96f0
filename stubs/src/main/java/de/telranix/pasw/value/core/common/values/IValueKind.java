// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

/**
 * What the value-kind enums share: each constant is a measured quantity with its unit.
 */
public interface IValueKind {

    String name();

    String getUnit();
}
