// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

public enum Voltage implements IValueKind {
    Effective, Rcf;

    @Override
    public String getUnit() {
        return "V";
    }
}
