// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.format.valuename;

import de.telranix.pasw.value.core.api.tag.ITag;

public interface IValueNameFormatter {

    String format(ITag tag);
}
