// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

public enum Current implements IValueKind {
    Effective, TotalFailureCurrentACDC20kHzTypeBplus, TotalFailureCurrentACDC2kHzTypeB, EffectiveCurrentAC2kHzTypeA, EffectiveCurrentAC20kHz, EffectiveCurrentAC50Hz, EffectiveCurrentDC;

    @Override
    public String getUnit() {
        return "A";
    }
}
