// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a device is known to record; callers add to the list.
 */
public class ValueDescCache {

    private final List<ValueDescription> m_ValueDescriptions = new ArrayList<>();

    public List<ValueDescription> getValueDescriptions() {
        return m_ValueDescriptions;
    }
}
