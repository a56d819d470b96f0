/*
 * Static helpers that get device data for a value, shorten or display device type names, and check
 * measurement groups and whether a device is reachable. The value lookups share one path: the
 * value's IDeviceTag, then its device, then the DeviceInformation in that device's lookup. If any
 * step yields nothing, a fixed fallback is returned. The group and reachability checks first get
 * the group master through UMG801Helper.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.ConnectionState;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IDeviceInformation;
import de.telranix.pasw.device.core.api.connectiontype.IConnectionType;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;
import de.telranix.pasw.scripting.gridvis.script.api.rewi.IBrandingProvider;
import de.telranix.pasw.value.core.api.IValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.openide.util.Lookup;

public class DeviceHelper
{
	/**
	 * Returns "Dev?" when the value has no device tag or the device has no DeviceInformation.
	 * getDeviceDescription returns the same placeholder.
	 */
	public static String getDeviceName(IValue val) {
		return val.
				lookup(IDeviceTag.class).
				map(IDeviceTag::getDevice).
				map(d -> d.getLookup().lookup(DeviceInformation.class)).
				map(DeviceInformation::getName).
				orElse("Dev?");
	}

	public static String getDeviceDescription(IValue val) {
		return val.
				lookup(IDeviceTag.class).
				map(IDeviceTag::getDevice).
				map(d -> d.getLookup().lookup(DeviceInformation.class)).
				map(DeviceInformation::getDescription).
				orElse("Dev?");
	}

	/**
	 * Returns 0 when any step is missing, which is the same result as for a device whose id really
	 * is 0.
	 */
	public static int getDeviceId(IValue val) {
		return val.
				lookup(IDeviceTag.class).
				map(IDeviceTag::getDevice).
				map(d -> d.getLookup().lookup(DeviceInformation.class)).
				map(DeviceInformation::getDeviceId).
				orElse(0);
	}

	/**
	 * Returns null instead of a placeholder when any step is missing.
	 */
	public static DeviceInformation getDeviceInformation(IValue val) {
		return val.
				lookup(IDeviceTag.class).
				map(IDeviceTag::getDevice).
				map(d -> d.getLookup().lookup(DeviceInformation.class)).
				orElse(null);
	}
        
    /**
     * @param type type descriptor string of a device
     * @return the provides short version of the type name as handled in export files & others
     */
	public static String getDeviceTypeShort(String type) {
		// The gridvis branding strips a leading "Telranix" (8 characters), e.g. "TelranixUMG604"
		// gives "UMG604". A null type throws here, while the other branding returns null.
		if("gridvis".equals(getBranding())) {
			if(type.startsWith("Telranix")) return type.substring(8);
			return type;
		}
		// Any other branding abbreviates the type instead.
		return getTypeShortNameForEcoExGo(type);
	}

    /**
     * @param type type descriptor string of a device
     * @return the provides short version of the type name as handled in export files & others
     */
	public static String getTypeShortNameForEcoExGo(String type){
    	if (type == null) return null;
		String SEPARATOR = " ";
		// Splitting on a single space leaves empty strings wherever spaces are repeated, leading
		// or trailing, and the filter drops them. An empty type therefore yields an empty result.
		String[] typeNameList = Arrays.stream(type.split(SEPARATOR)).filter((s -> !s.isEmpty())).toArray(String[]::new);
		List<String> formattedTypeNameList = new ArrayList<>();

		for (int i = 0; i < typeNameList.length; i++) {
			// Only the first two words are shortened, each to its upper-case first letter plus a
			// dot. For example, "smart power meter 3" gives "S. P. meter 3".
			if  (i == 0 || i == 1) {
				formattedTypeNameList.add(String.valueOf(typeNameList[i].charAt(0)).toUpperCase() + ".");
			} else {
				formattedTypeNameList.add(typeNameList[i]);
			}
		}

		return String.join(SEPARATOR,formattedTypeNameList);
	}

	/**
	 * A DeviceInformation without a device gives "???". devInfo itself is dereferenced, so it must
	 * not be null.
	 */
	public static String getDeviceTypeDisplay(DeviceInformation devInfo) {
		return Optional.ofNullable(devInfo.getDevice()).
				map(IDevice::getDeviceInformation).
				map(IDeviceInformation::getDisplayName).
				orElse("???");
	}

	public static String getBranding() {
		// Resolved through the global default Lookup on every call.
		return Lookup.getDefault().lookup(IBrandingProvider.class).getBranding();
	}

	public static boolean hasDeviceMeasurementGroups(final DeviceInformation devInfo)
	{
		// Checks the group master rather than devInfo itself, so a group member gives the same
		// result as its master.
		final IDevice masterDevice = UMG801Helper.getMasterForMeasurementGroup(devInfo);
		return !masterDevice.getDependingDevices().isEmpty();
	}

	public static boolean isUMG20CM(DeviceInformation devInfo){
		// This is a substring test, so any type string that contains the marker counts, not only
		// an exact match.
		return devInfo.getType().contains("TelranixUMG20CM");
	}

	public static boolean isDeviceAvailable(IDevice device) {
		// The connection type is taken from the group master, not from the device that was passed
		// in.
		final IDevice deviceForConnection = UMG801Helper.getMasterForMeasurementGroup(device.getLookup().lookup(DeviceInformation.class));
		final IConnectionType connType = deviceForConnection.getConnectionType();
		if(!connType.isConnectable()) {
			return false;
		}
		final ConnectionState connectionState = connType.getConnectionState();
		// Disconnected and ConnectionUnknown still count as available; any other state returns
		// false.
		return connectionState == ConnectionState.Connected || connectionState == ConnectionState.Disconnected || connectionState == ConnectionState.ConnectionUnknown;
	}
}
