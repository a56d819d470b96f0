/*
 * Provides the same two static helpers as DeviceHelper, a type display name that falls back to
 * "???" and the branding from the default Lookup, in a class that cannot be instantiated.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IDeviceInformation;
import de.telranix.pasw.scripting.gridvis.script.api.rewi.IBrandingProvider;

import java.util.Optional;

import org.openide.util.Lookup;

public final class DeviceTypeUtils {
    /**
     * The constructor is private so that the class is used only through its static methods.
     */
    private DeviceTypeUtils() {
    }

    public static String getDeviceTypeDisplay(final DeviceInformation devInfo) {
        return Optional.ofNullable(devInfo.getDevice()).
                map(IDevice::getDeviceInformation).
                map(IDeviceInformation::getDisplayName).
                orElse("???");
    }

    public static String getBranding() {
        return Lookup.getDefault().lookup(IBrandingProvider.class).getBranding();
    }
}
