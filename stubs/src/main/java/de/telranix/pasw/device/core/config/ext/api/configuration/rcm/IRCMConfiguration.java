// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration.rcm;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.value.core.api.tag.IType;

/**
 * The residual current types of the inputs; null for an input without one.
 */
public interface IRCMConfiguration {

    Element<IResidualCurrentType> getResidualCurrentType(IType input);
}
