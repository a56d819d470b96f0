/*
 * Holds the data gathered for one measurement group: its mode, its position, whether it sits on
 * the base module or is a virtual meter module, and a growing list of ChannelInfo entries.
 * Channels are added one at a time through addChannel and read back either as the whole list or as
 * the first channel flagged as N channel.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;

import java.util.ArrayList;
import java.util.List;

public class UMG801InfoDataHolder {
    
    private final IMeasurementGroupMode m_MeasurementGroupMode;
    private final List<ChannelInfo> m_ChannelInfos;
    private final int m_MeasurementGroupPostion;
    /**
     * The false default is always overwritten by the constructor argument.
     */
    private boolean m_BaseModule = false;
    private boolean m_VirtualMeterModul = false;
    
    public UMG801InfoDataHolder(IMeasurementGroupMode measurementGroupMode, int measurementGroupPosition, boolean baseModule, boolean virtualMeterModul) {
        m_MeasurementGroupMode = measurementGroupMode;
        m_MeasurementGroupPostion = measurementGroupPosition;
        m_BaseModule = baseModule;
        m_VirtualMeterModul = virtualMeterModul;
        // Starts empty; getChannels hands out this same list, so changes made by callers are seen
        // by the holder.
        m_ChannelInfos = new ArrayList<>();
    }
    
    public boolean isBaseModule() {
        return m_BaseModule;
    }
    
    public void addChannel(ChannelInfo channelInfo) {
        m_ChannelInfos.add(channelInfo);
    }
    
    public boolean isSingleMeasurementGroup() {
        // Compares the stored mode with the single measurements mode by equals; a null mode would
        // throw here.
        return m_MeasurementGroupMode.equals(MeasurementGroupConstants.singleMeasurementsMode());
    }
    
    public IMeasurementGroupMode getMeasurementGroup() {
        return m_MeasurementGroupMode;
    }

    public List<ChannelInfo> getChannels() {
        return m_ChannelInfos;
    }

    public int getMeasurementGroupPosition() {
        return m_MeasurementGroupPostion;
    }
    
    public ChannelInfo getNChannel() {
        // Returns the first channel flagged as N channel, or null when none has been added.
        return m_ChannelInfos.stream().filter((channelInfo) -> (channelInfo.isNChannel())).findFirst().orElse(null);
    }
    
    public boolean isVirtualMeterModul() {
        return m_VirtualMeterModul;
    }
}
