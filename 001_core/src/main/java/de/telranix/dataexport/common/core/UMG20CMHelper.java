package de.telranix.dataexport.common.core;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.config.api.services.IConfigurationService;
import de.telranix.pasw.device.core.config.ext.api.configuration.IPredefinedTransformer;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.legacy.api.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for the UMG20CM.
 */
public class UMG20CMHelper {

    /**
     * Returns a list with all available channels of the UMG20CM.
     *
     * @param di the DeviceInformation.
     * @return the list
     */
    public List<ChannelInfo> getChannels(DeviceInformation di) {
        List<ChannelInfo> channels = new ArrayList<>();
        // Always returns 20 entries numbered 1 to 20, all of Type.Input, whatever device is
        // passed.
        for (int channel = 1; channel <= 20; channel++) {
            channels.add(new ChannelInfo(channel, Type.Input));
        }
        return channels;
    }

    /**
     * Returns the type from the specified channel.
     *
     * @param channel the channel.
     * @return the type, or null if the channel is out of range.
     */
    public static Types getChannelTypes(int channel) {
        // Only channels 1 to 20 map to a name; anything else returns null without calling valueOf.
        if (channel >= 1 && channel <= 20) {
            // Zero-padded to two digits, so channel 7 gives "Input07" and channel 20 gives
            // "Input20".
            String inputWithChannel = String.format("Input%02d", channel);
            return Types.valueOf(inputWithChannel);
        }
        return null;
    }

    /**
     * Returns the voltage reference for the specified channel. If no
     * configuration is found, it is L1.
     *
     * @param device the device.
     * @param channelId the channel.
     * @return the voltage reference.
     */
    public static Type getVoltageReferenceForChannel(IDevice device, int channelId) {
        Element<Types> assignedVoltage = null;
        IConfigurationService configurationService = device.getService(IConfigurationService.class);
        try {
            assignedVoltage = configurationService.getConfiguration().getConfigurationItem(IPredefinedTransformer.class).getAssignedVoltage(UMG20CMHelper.getChannelTypes(channelId));
        } catch (NoConfigurationFoundException e) {
            //Will happen if no configuration is set, this is no problem, just use L1 then
            Logger.getLogger(UMG20CMHelper.class.getName()).log(Level.INFO, "No Type found, L1 is used as default", e);
            return Type.L1;
        } finally {
            // Runs on both paths, including the early L1 return from the catch block, so the
            // service is closed exactly once per call.
            configurationService.closeService();
        }

        if (assignedVoltage.getValue().equals(Types.L1)) {
            return Type.L1;
        }
        else if (assignedVoltage.getValue().equals(Types.L2)) {
            return Type.L2;
        }
        else if (assignedVoltage.getValue().equals(Types.L3)) {
            return Type.L3;
        }
        else if (assignedVoltage.getValue().equals(Types.L1L3)) {
            return Type.L1L3;
        }
        else if (assignedVoltage.getValue().equals(Types.L2L1)) {
            return Type.L2L1;
        }
        else if (assignedVoltage.getValue().equals(Types.L3L2)) {
            return Type.L3L2;
        }
        // Any assigned value other than the six mapped ones ends up as Neutral.
        return Type.Neutral;
    }
}
