// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.legacy.api;

/**
 * The older names of the inputs and phases.
 */
public enum Types {
    Input01, Input02, Input03, Input04, Input05, Input06, Input07, Input08, Input09, Input10,
    Input11, Input12, Input13, Input14, Input15, Input16, Input17, Input18, Input19, Input20,
    MultiFunctionalInput01, MultiFunctionalInput02, MultiFunctionalInput03, MultiFunctionalInput04,
    L1, L2, L3, L1L3, L2L1, L3L2
}
