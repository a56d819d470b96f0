// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configuration;

/**
 * Holds one configuration value.
 */
public class Element<T> {

    private final T m_Value;

    public Element(T value) {
        m_Value = value;
    }

    public T getValue() {
        return m_Value;
    }
}
