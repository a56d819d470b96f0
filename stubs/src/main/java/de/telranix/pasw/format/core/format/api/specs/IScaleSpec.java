// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api.specs;

import java.util.EnumSet;

/**
 * The SI prefixes a value may be scaled to, and the prefix it is fixed to.
 */
public interface IScaleSpec {

    void setFixedScale(SiPrefix prefix);

    EnumSet<SiPrefix> getScaleRange();
}
