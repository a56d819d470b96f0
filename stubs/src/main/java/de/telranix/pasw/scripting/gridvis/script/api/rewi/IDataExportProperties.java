// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.scripting.gridvis.script.api.rewi;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.traits.IIsBaseDevice;

import java.util.Locale;
import java.util.function.Predicate;

/**
 * Device filters of the exports. Each NO_X is true for a device that is not X; a device kind is
 * told by its type containing the kind's token, in any case.
 */
public interface IDataExportProperties {

    Predicate<DeviceInformation> NO_DELETED = device -> !device.isDeleted();
    Predicate<DeviceInformation> NO_INACTIVE = device -> !device.isInactive();
    Predicate<DeviceInformation> NO_BASE_DEVICE =
            device -> device.getDevice().getLookup().lookup(IIsBaseDevice.class) == null;
    Predicate<DeviceInformation> NO_UMG806 = notOfType("UMG806");
    Predicate<DeviceInformation> NO_UMG96EL = notOfType("UMG96EL");
    Predicate<DeviceInformation> NO_PROCONT = notOfType("PROCONT");
    Predicate<DeviceInformation> NO_EMD_485 = notOfType("EMD485");
    Predicate<DeviceInformation> NO_RCM_201_ROGO = notOfType("RCM201ROGO");
    Predicate<DeviceInformation> NO_UMG801_DI14_MODULE = notOfType("UMG801DI14");
    Predicate<DeviceInformation> NO_UMG801_CT8_A_MODULE = notOfType("UMG801CT8A");
    Predicate<DeviceInformation> NO_UMG801_CT8_LP_MODULE = notOfType("UMG801CT8LP");
    Predicate<DeviceInformation> NO_UMG801_CT24_LP_MODULE = notOfType("UMG801CT24LP");

    private static Predicate<DeviceInformation> notOfType(String token) {
        return device -> !device.getType().toUpperCase(Locale.ROOT).contains(token);
    }
}
