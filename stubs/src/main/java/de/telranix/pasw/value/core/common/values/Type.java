// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

/**
 * The phases, inputs and sums a value can belong to.
 */
public enum Type {
    Input, MultiFunctionalInput, DigitalIn, L1, L2, L3, L1L3, L2L1, L3L2, Neutral, Overall, SUM13, SUM13ARTH
}
