// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api.specs;

public enum SiPrefix {
    NO("", 1), KILO("k", 1000);

    private final String m_Symbol;
    private final double m_Factor;

    SiPrefix(String symbol, double factor) {
        m_Symbol = symbol;
        m_Factor = factor;
    }

    public String getSymbol() {
        return m_Symbol;
    }

    public double getFactor() {
        return m_Factor;
    }
}
