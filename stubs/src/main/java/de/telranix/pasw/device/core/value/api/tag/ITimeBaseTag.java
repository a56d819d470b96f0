// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.value.api.tag;

import de.telranix.pasw.value.core.api.tag.ITag;

/**
 * The recording interval of a value, in seconds.
 */
public interface ITimeBaseTag extends ITag {

    int getTimeBase();
}
