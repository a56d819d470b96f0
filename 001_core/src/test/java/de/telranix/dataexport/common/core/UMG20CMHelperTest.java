/*
 * Checks the helper for a twenty-input device on two fronts: how channel numbers map to channel
 * names and legacy input types, and how a channel's voltage reference is read. The voltage
 * reference goes through a mocked chain of device, configuration service, configuration and
 * predefined transformer. The second test also expects a fallback value when reading the
 * configuration fails, and expects the service to be closed after every lookup, including the
 * failing one.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.config.api.services.IConfigurationService;
import de.telranix.pasw.device.core.config.ext.api.configuration.IPredefinedTransformer;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.legacy.api.Types;

import java.util.List;

import org.junit.jupiter.api.Test;

class UMG20CMHelperTest {

    @Test
    void twentyInputChannels() {
        // getChannels is called with null and is still expected to give 20 channels, so index 0 is
        // "Input 1" and index 19 is "Input 20".
        List<ChannelInfo> channels = new UMG20CMHelper().getChannels(null);
        assertEquals(20, channels.size());
        assertEquals("Input 1", channels.get(0).getChannelName());
        assertEquals("Input 20", channels.get(19).getChannelName());
        // Channel numbers 1 to 20 map to the matching Input type; 0 and 21 are outside that range
        // and are expected to give null.
        assertEquals(Types.Input07, UMG20CMHelper.getChannelTypes(7));
        assertNull(UMG20CMHelper.getChannelTypes(0));
        assertNull(UMG20CMHelper.getChannelTypes(21));
    }

    @Test
    void voltageReferenceFromTheTransformerConfiguration() throws Exception {
        IDevice device = mock(IDevice.class);
        IConfigurationService service = mock(IConfigurationService.class);
        IConfiguration configuration = mock(IConfiguration.class);
        IPredefinedTransformer transformer = mock(IPredefinedTransformer.class);
        when(device.getService(IConfigurationService.class)).thenReturn(service);
        when(service.getConfiguration()).thenReturn(configuration);
        when(configuration.getConfigurationItem(IPredefinedTransformer.class)).thenReturn(transformer);
        // The legacy voltages assigned to channels 1 to 7. The six phase values come back as the
        // same-named Type, while Input01 on channel 7 is expected to come back as Type.Neutral.
        List<Types> assigned = List.of(Types.L1, Types.L2, Types.L3, Types.L1L3, Types.L2L1, Types.L3L2, Types.Input01);
        for (int channel = 1; channel <= assigned.size(); channel++) {
            // Each stub is keyed on the type that getChannelTypes returns, so these answers only
            // match if the helper asks the transformer with that same mapping.
            when(transformer.getAssignedVoltage(UMG20CMHelper.getChannelTypes(channel)))
                    .thenReturn(new Element<>(assigned.get(channel - 1)));
        }
        List<Type> expected = List.of(Type.L1, Type.L2, Type.L3, Type.L1L3, Type.L2L1, Type.L3L2, Type.Neutral);
        for (int channel = 1; channel <= expected.size(); channel++) {
            assertEquals(expected.get(channel - 1), UMG20CMHelper.getVoltageReferenceForChannel(device, channel));
        }

        // Once getConfiguration throws, channel 3 is expected to fall back to L1 instead of its
        // configured L3.
        when(service.getConfiguration()).thenThrow(new NoConfigurationFoundException("none"));
        assertEquals(Type.L1, UMG20CMHelper.getVoltageReferenceForChannel(device, 3));
        // Seven successful lookups plus the failing one give eight closeService calls, so the
        // service must be closed even when reading the configuration throws.
        verify(service, times(expected.size() + 1)).closeService();
    }
}
