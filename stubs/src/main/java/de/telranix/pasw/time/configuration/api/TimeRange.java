// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.time.configuration.api;

import de.telranix.pasw.time.core.api.Period;

/**
 * A period counted back from now, starting at the given epoch milliseconds.
 */
public class TimeRange {

    private final Period m_Period;
    private final int m_PeriodsToCountBack;
    private final long m_StartMillis;

    public TimeRange(Period period, int periodsToCountBack, long startMillis) {
        m_Period = period;
        m_PeriodsToCountBack = periodsToCountBack;
        m_StartMillis = startMillis;
    }

    public Period getPeriod() {
        return m_Period;
    }

    public int getPeriodsToCountBack() {
        return m_PeriodsToCountBack;
    }

    public long getStartMillis() {
        return m_StartMillis;
    }
}
