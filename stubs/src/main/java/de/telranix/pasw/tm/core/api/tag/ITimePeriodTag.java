// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.tm.core.api.tag;

import de.telranix.pasw.value.core.api.tag.ITag;

/**
 * Marks a value as one of a time period.
 */
public interface ITimePeriodTag extends ITag {
}
