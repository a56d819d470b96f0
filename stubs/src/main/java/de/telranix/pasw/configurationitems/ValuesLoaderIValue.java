// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configurationitems;

import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EJoinMode;
import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EValuesMode;
import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EValuesModeType;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.database.ValueDescription;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.tag.ITag;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Loads the values that the devices describe in their value-description caches.
 */
public class ValuesLoaderIValue {

    /**
     * The values of all devices that pass the filter, joined as a union; this stand-in knows only
     * the historic energy values of its caches.
     */
    public static Set<IValue> loadGeneric(List<DeviceInformation> devices, Predicate<ITag> filter, EValuesMode mode,
            EValuesModeType modeType, EJoinMode joinMode) {
        return loadValueDescriptions(devices, filter);
    }

    /**
     * A null filter passes every value.
     */
    public static Set<IValue> loadValueDescriptions(List<DeviceInformation> devices, Predicate<ITag> filter) {
        return devices.stream()
                .flatMap(device -> device.getValueDescCache().getValueDescriptions().stream())
                .map(ValueDescription::getValue)
                .filter(value -> filter == null || filter.test(value))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
