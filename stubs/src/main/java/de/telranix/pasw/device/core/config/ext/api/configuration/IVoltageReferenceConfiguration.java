// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.value.core.api.tag.IType;

public interface IVoltageReferenceConfiguration {

    Element<IType> getVoltageReference(IType input);
}
