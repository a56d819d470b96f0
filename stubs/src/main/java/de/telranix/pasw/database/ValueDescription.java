// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.database;

import de.telranix.pasw.value.core.api.IValue;

public class ValueDescription {

    private final IValue m_Value;

    public ValueDescription(IValue value) {
        m_Value = value;
    }

    public IValue getValue() {
        return m_Value;
    }
}
