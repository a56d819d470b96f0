// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.value.core.api.tag.IType;

import java.util.List;

public interface IMeasurementGroupConfiguration {

    List<IMeasurementGroupDescription> getMeasurementGroupsInOrder();

    Element<IMeasurementGroupMode> getModeForGroup(IMeasurementGroupDescription group);

    Element<String> getMeasurementGroupName(IMeasurementGroupDescription group);

    List<IType> getInputsForGroup(IMeasurementGroupDescription group);
}
