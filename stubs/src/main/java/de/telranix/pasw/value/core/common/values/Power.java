// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.common.values;

public enum Power implements IValueKind {
    Active("W"), Activefund("W"), Apparent("VA"), Apparentfund("VA"), Reactive("var"), Reactivefund("var");

    private final String m_Unit;

    Power(String unit) {
        m_Unit = unit;
    }

    @Override
    public String getUnit() {
        return m_Unit;
    }
}
