/*
 * Checks how DeviceHelper reads device data from a value: valueOf tags a value with the device tag
 * from the default Lookup's factory, and the helper follows that tag to the device and to the
 * DeviceInformation in the device's lookup. Fallbacks cover untagged values and devices without
 * information. Further checks cover short type names under two brandings, type display names, and
 * availability and measurement groups, which follow the device a group depends on.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.device;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.ConnectionState;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IDeviceInformation;
import de.telranix.pasw.device.core.api.connectiontype.IConnectionType;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTagFactory;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.common.values.Current;
import de.telranix.pasw.value.core.fluent.builder.ValueBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

class DeviceHelperTest {

    private static IValue valueOf(IDevice device) {
        // The factory comes from the global default Lookup, so it must be registered in the test
        // runtime.
        IDeviceTag tag = Lookup.getDefault().lookup(IDeviceTagFactory.class).getInstance(device);
        return ValueBuilder.of(Current.Effective).tagged(tag).build();
    }

    private static String withBranding(String branding, String type) {
        // The property is cleared in finally so later tests run without a branding property, even
        // if the call throws.
        System.setProperty("telranix.branding", branding);
        try {
            return DeviceHelper.getDeviceTypeShort(type);
        } finally {
            System.clearProperty("telranix.branding");
        }
    }

    @Test
    void deviceDataFromTheValuesDeviceTag() {
        DeviceInformation info = device(5, "TelranixUMG604").setDescription("Main feed");
        IValue value = valueOf(info.getDevice());
        assertEquals("Dev5", DeviceHelper.getDeviceName(value));
        assertEquals("Main feed", DeviceHelper.getDeviceDescription(value));
        assertEquals(5, DeviceHelper.getDeviceId(value));
        // The same instance Fixtures put into the device's lookup comes back.
        assertSame(info, DeviceHelper.getDeviceInformation(value));

        // get on the Optional assumes the tag is present, which valueOf ensures.
        DeviceDataHolder holder = new DeviceDataHolder(info, value.lookup(IDeviceTag.class).get());
        // The type is the full type string as stored, not a short form.
        assertEquals("Dev5 Main feed TelranixUMG604 5", holder.getName() + " " + holder.getDescription() + " "
                + holder.getType() + " " + holder.getDeviceId());
        assertSame(info.getDevice(), holder.getDeviceTag().getDevice());
    }

    @Test
    void fallbacksWithoutDeviceInformation() {
        IValue untagged = ValueBuilder.of(Current.Effective).build();
        // Without a device tag the name and the description both fall back to "Dev?", the id to 0
        // and the information to null.
        assertEquals("Dev?", DeviceHelper.getDeviceName(untagged));
        assertEquals("Dev?", DeviceHelper.getDeviceDescription(untagged));
        assertEquals(0, DeviceHelper.getDeviceId(untagged));
        assertNull(DeviceHelper.getDeviceInformation(untagged));

        IDevice bare = mock(IDevice.class);
        // Here the device tag exists but the device's lookup holds no DeviceInformation, which
        // must give the same fallback.
        when(bare.getLookup()).thenReturn(Lookup.EMPTY);
        assertEquals("Dev?", DeviceHelper.getDeviceName(valueOf(bare)));
        assertThrows(IllegalArgumentException.class, () -> new DeviceDataHolder(null));
    }

    @Test
    void typeShortNamesForBothBrandings() {
        // Under the first branding a leading prefix is dropped, and a type without it stays as it
        // is.
        assertEquals("UMG604", withBranding("gridvis", "TelranixUMG604"));
        assertEquals("UMG604", withBranding("gridvis", "UMG604"));
        // Under another branding, for this input, the words before the last become upper-case
        // initials with a dot, the double space vanishes and the last word stays; null stays null.
        assertEquals("A. B. X1", withBranding("other", "alpha  beta X1"));
        assertNull(withBranding("other", null));
    }

    @Test
    void typeDisplayAndUmg20cm() {
        DeviceInformation info = device(1, "TelranixUMG20CM");
        // IDeviceInformation is given as a lambda that returns the display name.
        IDeviceInformation display = () -> "UMG 20CM";
        // The Fixtures device is a Mockito mock, so its answer can be stubbed after creation.
        when(info.getDevice().getDeviceInformation()).thenReturn(display);
        assertEquals("UMG 20CM", DeviceHelper.getDeviceTypeDisplay(info));
        assertEquals("UMG 20CM", DeviceTypeUtils.getDeviceTypeDisplay(info));
        DeviceInformation withoutDevice = new DeviceInformation(2, "x", "TelranixUMG604", null);
        // A DeviceInformation without a device, and a device whose getDeviceInformation returns
        // the mock default null, both give "???".
        assertEquals("???", DeviceHelper.getDeviceTypeDisplay(withoutDevice));
        assertEquals("???", DeviceTypeUtils.getDeviceTypeDisplay(device(3, "TelranixUMG604")));

        assertTrue(DeviceHelper.isUMG20CM(info));
        assertFalse(DeviceHelper.isUMG20CM(withoutDevice));
    }

    @Test
    void availabilityFollowsTheMastersConnection() {
        DeviceInformation master = device(1, "TelranixUMG801");
        DeviceInformation group = device(2, "TelranixUMG801");
        // The group reports the master through dependsOn, and availability is read from the
        // master's connection.
        when(group.getDevice().dependsOn()).thenReturn(master.getDevice());
        IConnectionType connection = mock(IConnectionType.class);
        when(master.getDevice().getConnectionType()).thenReturn(connection);

        when(connection.isConnectable()).thenReturn(true);
        for (ConnectionState state : ConnectionState.values()) {
            when(connection.getConnectionState()).thenReturn(state);
            // While the connection is connectable, every state except ConnectionError counts as
            // available.
            assertEquals(state != ConnectionState.ConnectionError, DeviceHelper.isDeviceAvailable(group.getDevice()));
        }
        when(connection.isConnectable()).thenReturn(false);
        when(connection.getConnectionState()).thenReturn(ConnectionState.Connected);
        // A connection that is not connectable makes the device unavailable even when Connected.
        assertFalse(DeviceHelper.isDeviceAvailable(group.getDevice()));

        // The group counts as having measurement groups only once its master lists it among its
        // depending devices.
        assertFalse(DeviceHelper.hasDeviceMeasurementGroups(group));
        when(master.getDevice().getDependingDevices()).thenReturn(List.of(group.getDevice()));
        assertTrue(DeviceHelper.hasDeviceMeasurementGroups(group));
    }
}
