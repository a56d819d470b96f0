// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.measure.api;

/**
 * One recorded interval of a value; dates in epoch milliseconds.
 */
public interface IMeasurePoint {

    long getStartDate();

    long getEndDate();

    double getMinimum();

    double getMaximum();

    double getAverage();
}
