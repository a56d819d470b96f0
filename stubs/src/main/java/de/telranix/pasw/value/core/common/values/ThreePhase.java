// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

public enum ThreePhase implements IValueKind {
    Dir_Drehfeld;

    @Override
    public String getUnit() {
        return "";
    }
}
