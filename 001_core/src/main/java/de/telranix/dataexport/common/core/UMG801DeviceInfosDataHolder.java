package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.rcm.IResidualCurrentType;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.measure.api.ISingleValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the modules, measurement groups and channels of a UMG801 device.
 */
public class UMG801DeviceInfosDataHolder {

    public static final String UMG801_DEVICE_ID = "AuRe.UMG801ConfigurationDataHolder.Device";
    public static final String UMG801_DEVICE_DESC = "AuRe.UMG801ConfigurationDataHolder.DeviceDesc";

    private IDevice m_Device;
    private Integer m_DeviceId;
    private String m_DeviceDesc;
    private Calendar m_ConfigDate;
    private List<UMG801ModuleDataHolder> m_Modules = new ArrayList<>();

    private UMG801DeviceInfosDataHolder() {
    }

    /**
     *
     * @param masterDevice the master device.
     *
     */
    public UMG801DeviceInfosDataHolder(IDevice masterDevice) {
        // Chained only to share the private no-argument constructor; each public constructor sets
        // the fields itself.
        this();
        m_Device = masterDevice;
        // The master device must carry a DeviceInformation in its lookup; id and name are copied
        // from it once and not refreshed.
        DeviceInformation di = masterDevice.getLookup().lookup(DeviceInformation.class);
        m_DeviceId = di.getDeviceId();
        m_DeviceDesc = di.getName();
        // This constructor stamps the current time; the three-argument one leaves the date null
        // until set or read.
        m_ConfigDate = Calendar.getInstance();
    }

    /**
     *
     * @param masterDevice the master device.
     * @param deviceId the device id.
     * @param deviceDesc the device description.
     */
    public UMG801DeviceInfosDataHolder(IDevice masterDevice, Integer deviceId, String deviceDesc) {
        this();
        m_Device = masterDevice;
        m_DeviceId = deviceId;
        m_DeviceDesc = deviceDesc;
    }

    /**
     * Checks if the config date lies before the specified time.
     *
     * @param startDate the specified time.
     * @return true, if the config date is before the specified time.
     */
    public boolean isChanged(Calendar startDate) {
        // Reads through getConfigDate, so a holder from the three-argument constructor gets its
        // date on the first call. Equal times give false because before() is strict.
        return getConfigDate().before(startDate);
    }

    public void setConfigDate(Calendar cal) {
        m_ConfigDate = cal;
    }

    public Calendar getConfigDate() {
        // Lazily fills a missing date with the current time on first read, so later reads return
        // that same instant.
        if (m_ConfigDate == null) {
            m_ConfigDate = Calendar.getInstance();
        }
        return m_ConfigDate;
    }

    public IDevice getDevice() {
        return m_Device;
    }

    public String getDeviceDesc() {
        return m_DeviceDesc;
    }

    public Integer getDeviceId() {
        return m_DeviceId;
    }

    public List<UMG801ModuleDataHolder> getModules() {
        // Returns the live list, so changes by callers change this holder.
        return m_Modules;
    }

    /**
     *
     * @param moduleDevice the `IDevice`.
     * @param modulePosition the module's position within the device system.
     * @param baseModule is this device the base-module.
     * @return the new added UMG801ModuleDataHolder.
     */
    public UMG801ModuleDataHolder addModule(IDevice moduleDevice, int modulePosition, boolean baseModule) {
        UMG801ModuleDataHolder mdh = new UMG801ModuleDataHolder(moduleDevice, modulePosition, baseModule);
        // Appended without a duplicate check; adding the same device twice yields two entries and
        // getModule returns the first.
        getModules().add(mdh);

        return mdh;
    }

    /**
     *
     * @param moduleDevice the `IDevice`.
     * @return the UMG801ModuleDataHolder of the device, or null if there is none.
     */
    public UMG801ModuleDataHolder getModule(IDevice moduleDevice) {
        for (UMG801ModuleDataHolder mdh : getModules()) {
            // Matches by identity, not equals, so the same IDevice instance must be passed.
            if (mdh.getModuleDevice() == moduleDevice) {
                return mdh;
            }
        }

        return null;
    }

    /**
     * Returns the measurement-group-mode from the device.
     *
     * @param measurementGroupDevice the device.
     * @return the measurement-group-mode.
     */
    public IMeasurementGroupMode getMeasurementGroupMode(IDevice measurementGroupDevice) {
        // Never null-safe on the mode: for an unknown device the built holder has a null mode.
        return getMeasurementGroupDataHolder(measurementGroupDevice).getMeasurementGroupMode();
    }

    /**
     * Returns the measurement-group-position from the device.
     *
     * @param measurementGroupDevice the device.
     * @return the measurement-group-position.
     */
    public int getMeasurementGroupPosition(IDevice measurementGroupDevice) {
        // Reads the field of a freshly built holder, so an unknown device gives position 0 rather
        // than an error.
        return getMeasurementGroupDataHolder(measurementGroupDevice).m_Position;
    }

    /**
     * Returns all channels from the specified device.
     *
     * @param measurementGroupDevice the device.
     * @return a list with UMG801ChannelDataHolder.
     */
    public List<UMG801ChannelDataHolder> getChannels(IDevice measurementGroupDevice) {
        // A new list on every call; it is empty when no group uses this device, and collects
        // channels from every matching group across all modules.
        List<UMG801ChannelDataHolder> channels = new ArrayList<>();
        getModules().forEach((UMG801ModuleDataHolder mdh) -> {
            mdh.getMeasurementGroups().forEach((UMG801MeasurementGroupDataHolder mgdh) -> {
                if (mgdh.getMeasurementGroupDevice() == measurementGroupDevice) {
                    channels.addAll(mgdh.getChannels());
                }
            });
        });

        return channels;
    }

    private UMG801MeasurementGroupDataHolder getMeasurementGroupDataHolder(IDevice measurementGroupDevice) {
        // Builds a detached copy, never one of the stored holders. Channels from all matching
        // groups are appended, while id, mode, name and position come from the last match.
        UMG801MeasurementGroupDataHolder result = new UMG801MeasurementGroupDataHolder(measurementGroupDevice);
        getModules().forEach((UMG801ModuleDataHolder mdh) -> {
            mdh.getMeasurementGroups().forEach((UMG801MeasurementGroupDataHolder mgdh) -> {
                if (mgdh.getMeasurementGroupDevice() == measurementGroupDevice) {
                    result.setChannels(mgdh.getChannels());
                    result.setMeasurementGroupDeviceId(mgdh.getMeasurementGroupDeviceId());
                    result.setMeasurementGroupMode(mgdh.getMeasurementGroupMode());
                    result.setMeasurementGroupName(mgdh.getMeasurementGroupName());
                    result.setMeasurementGroupPosition(mgdh.getMeasurementGroupPosition());
                }
            });
        });

        return result;
    }

    // #################################################### M o d u l e ###################################################
    public class UMG801ModuleDataHolder {

        private IDevice m_Device;
        private Integer m_DeviceId;
        private int m_Position;
        private boolean m_BaseModule;
        private final List<UMG801MeasurementGroupDataHolder> m_MeasurementGroups;

        /**
         *
         * @param moduleDevice the `IDevice`.
         * @param modulePosition the module's position within the device system.
         * @param baseModule is this device the base-module.
         */
        public UMG801ModuleDataHolder(IDevice moduleDevice, int modulePosition, boolean baseModule) {
            m_Device = moduleDevice;

            // The module device must carry a DeviceInformation in its lookup; its id is copied
            // here and kept even if setModuleDevice later swaps the device.
            DeviceInformation di = moduleDevice.getLookup().lookup(DeviceInformation.class);
            m_DeviceId = di.getDeviceId();

            m_Position = modulePosition;
            m_BaseModule = baseModule;
            m_MeasurementGroups = new ArrayList<>();
        }

        public IDevice getModuleDevice() {
            return m_Device;
        }

        public void setModuleDevice(IDevice moduleDevice) {
            m_Device = moduleDevice;
        }

        public Integer getModuleDeviceId() {
            return m_DeviceId;
        }

        public void setModuleDeviceId(int moduleDeviceId) {
            m_DeviceId = moduleDeviceId;
        }

        public int getModulePosition() {
            return m_Position;
        }

        public void setModulePosition(int modulePosition) {
            m_Position = modulePosition;
        }

        public void setBaseModule(boolean baseModule) {
            m_BaseModule = baseModule;
        }

        public boolean isBaseModule() {
            return m_BaseModule;
        }

        public List<UMG801MeasurementGroupDataHolder> getMeasurementGroups() {
            // Live list; addMeasurementGroup appends to it without checking for duplicates.
            return m_MeasurementGroups;
        }

        /**
         *
         * @param measurementGroupDevice the `IDevice`.
         * @param measurementGroupPosition the position of the measurement-group
         * @param measurementGroupName the measurement-group's name.
         * @param measurementGroupMode the mode.
         * @return the new added UMG801MeasurementGroupDataHolder.
         */
        public UMG801MeasurementGroupDataHolder addMeasurementGroup(IDevice measurementGroupDevice, int measurementGroupPosition, String measurementGroupName, IMeasurementGroupMode measurementGroupMode) {
            UMG801MeasurementGroupDataHolder mgdh = new UMG801MeasurementGroupDataHolder(measurementGroupDevice, measurementGroupPosition, measurementGroupName, measurementGroupMode);
            m_MeasurementGroups.add(mgdh);

            return mgdh;
        }
    }

    // ############################### M e a s u r e m e n t  G r o u p ###################################################
    public class UMG801MeasurementGroupDataHolder {

        private IDevice m_Device;
        private Integer m_DeviceId;
        private int m_Position;
        private String m_MeasurementGroupName;
        private IMeasurementGroupMode m_MeasurementGroupMode;
        private final List<UMG801ChannelDataHolder> m_Channels;

        /**
         *
         * @param measurementGroupDevice the `IDevice`.
         */
        public UMG801MeasurementGroupDataHolder(IDevice measurementGroupDevice) {
            m_Device = measurementGroupDevice;
            m_Channels = new ArrayList<>();
        }

        /**
         *
         * @param measurementGroupDevice the Device.
         * @param measurementGroupPosition the position of the measurement-group
         * @param measurementGroupName the measurement-group's name.
         * @param measurementGroupMode the mode.
         */
        public UMG801MeasurementGroupDataHolder(IDevice measurementGroupDevice, int measurementGroupPosition, String measurementGroupName, IMeasurementGroupMode measurementGroupMode) {
            // The group device must carry a DeviceInformation in its lookup, or construction fails
            // before any field is set.
            DeviceInformation di = measurementGroupDevice.getLookup().lookup(DeviceInformation.class);

            m_Device = measurementGroupDevice;
            m_DeviceId = di.getDeviceId();
            m_Position = measurementGroupPosition;
            m_MeasurementGroupName = measurementGroupName;
            m_MeasurementGroupMode = measurementGroupMode;
            m_Channels = new ArrayList<>();
        }

        public IDevice getMeasurementGroupDevice() {
            return m_Device;
        }

        public void setMeasurmentGroupDevice(IDevice device) {
            m_Device = device;
        }

        public Integer getMeasurementGroupDeviceId() {
            return m_DeviceId;
        }

        public void setMeasurementGroupDeviceId(Integer deviceId) {
            m_DeviceId = deviceId;
        }

        public int getMeasurementGroupPosition() {
            return m_Position;
        }

        public void setMeasurementGroupPosition(int position) {
            m_Position = position;
        }

        public String getMeasurementGroupName() {
            return m_MeasurementGroupName;
        }

        public void setMeasurementGroupName(String name) {
            m_MeasurementGroupName = name;
        }

        public IMeasurementGroupMode getMeasurementGroupMode() {
            return m_MeasurementGroupMode;
        }

        public void setMeasurementGroupMode(IMeasurementGroupMode mgm) {
            m_MeasurementGroupMode = mgm;
        }

        /**
         * Adds a channel to this UMG801MeasurementGroupDataHolder.
         *
         * @param channelId the channelId.
         * @param channelName the channel's name.
         * @param channelType the channel's type.
         * @param voltageType the voltage-type.
         * @return the new added UMG801ChannelDataHolder.
         */
        public UMG801ChannelDataHolder addChannel(int channelId, String channelName, IType channelType, IType voltageType) {
            // Equivalent to passing a null residual current type.
            return addChannel(channelId, channelName, channelType, voltageType, null);
        }

        /**
         * Adds a channel to this UMG801MeasurementGroupDataHolder.
         *
         * @param channelId the channelId.
         * @param channelName the channel's name.
         * @param channelType the channel's type.
         * @param voltageType the voltage-type.
         * @param rcmType the residual current types (null if no RCM)
         * @return the new added UMG801ChannelDataHolder.
         */
        public UMG801ChannelDataHolder addChannel(int channelId, String channelName, IType channelType, IType voltageType, IResidualCurrentType rcmType) {
            UMG801ChannelDataHolder cdh = new UMG801ChannelDataHolder(channelId, channelName, channelType, voltageType, rcmType);
            // Appended in call order, with no check for a repeated channel id.
            m_Channels.add(cdh);

            return cdh;
        }

        /**
         * Returns the channels.
         *
         * @return a list with channels.
         */
        public List<UMG801ChannelDataHolder> getChannels() {
            return m_Channels;
        }

        public void setChannels(List<UMG801ChannelDataHolder> channels) {
            // Appends to the existing channels instead of replacing them.
            m_Channels.addAll(channels);
        }
    }

    // ############################################### C h a n n e l #####################################################
    public class UMG801ChannelDataHolder {

        private final Integer m_ChannelId;
        private String m_ChannelName;
        private ISingleValue m_ChannelValue;
        private IType m_ChannelType;
        private IType m_VoltageType;
        private IResidualCurrentType m_ResidualCurrentType;

        /**
         * Constructor.
         */
        public UMG801ChannelDataHolder() {
            // Id is fixed at 0 and every other field stays null.
            m_ChannelId = 0;
        }

        /**
         *
         * @param channelId the channelId.
         * @param channelName the channel's name.
         * @param channelType the channel's type.
         * @param voltageType the voltage-type.
         * @param rcmType the residual current types (null if no RCM)
         */
        public UMG801ChannelDataHolder(int channelId, String channelName, IType channelType, IType voltageType, IResidualCurrentType rcmType) {
            m_ChannelId = channelId;
            m_ChannelName = channelName;
            m_ChannelType = channelType;
            m_VoltageType = voltageType;
            m_ResidualCurrentType = rcmType;
        }

        /**
         * returns this channel's id
         *
         * @return the channel id.
         */
        public Integer getChannelId() {
            return m_ChannelId;
        }

        /**
         * returns this channel's name
         *
         * @return the channel name.
         */
        public String getChannelName() {
            return m_ChannelName;
        }

        /**
         * returns this channel's type
         *
         * @return the channel type.
         */
        public IType getChannelType() {
            return m_ChannelType;
        }

        /**
         * returns this channel's voltage type
         *
         * @return the voltage type.
         */
        public IType getVoltageType() {
            return m_VoltageType;
        }

        /**
         * returns this channel's value
         *
         * @return the channel value.
         */
        public ISingleValue getChannelValue() {
            return m_ChannelValue;
        }

        public IResidualCurrentType getResidualCurrentType() {
            return m_ResidualCurrentType;
        }
    }
}
