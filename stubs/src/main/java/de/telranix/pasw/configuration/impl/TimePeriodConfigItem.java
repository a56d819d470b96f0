// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configuration.impl;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.time.configuration.api.TimeRange;

/**
 * The time period a user selected for an export.
 */
public class TimePeriodConfigItem {

    private final TimeRange m_TimeRange;

    public TimePeriodConfigItem(TimeRange timeRange) {
        m_TimeRange = timeRange;
    }

    public Element<TimeRange> getSelectedTimeRange() {
        return new Element<>(m_TimeRange);
    }

    /**
     * The start of the selected range in epoch nanoseconds.
     */
    public long calculateStartTime() {
        return m_TimeRange.getStartMillis() * 1_000_000L;
    }
}
