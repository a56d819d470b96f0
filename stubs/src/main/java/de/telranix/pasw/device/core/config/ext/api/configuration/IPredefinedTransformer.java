// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.value.core.legacy.api.Types;

public interface IPredefinedTransformer {

    Element<Types> getAssignedVoltage(Types input);
}
