// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.measure.api;

import java.util.List;

public interface IMeasureList extends List<IMeasurePoint> {
}
