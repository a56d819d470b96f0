package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IModuleInformation;
import de.telranix.pasw.device.core.api.traits.IIsBaseDevice;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.config.api.services.IModuleService;
import de.telranix.pasw.device.core.config.ext.api.configuration.IVoltageReferenceConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;
import de.telranix.pasw.device.core.config.ext.api.configuration.virtualmeter.IVirtualMeterConfiguration;
import de.telranix.pasw.device.core.service.api.services.ISystemInfoService;
import de.telranix.pasw.device.core.service.api.services.systeminfo.SystemInfoBaseItems;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTagFactory;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.builder.IValueBuilder;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Current;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;
import de.telranix.pasw.value.core.fluent.builder.ValueBuilder;
import de.telranix.pasw.value.core.fluent.relation.RelationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.netbeans.api.project.Project;
import org.openide.util.Lookup;

/**
 * Class provides information to the UMG 801 QuickTransform.
 */
public class UMG801Infos {

    /**
     * Keyed by the device id of each channel-bearing device, filled for all devices of a master at
     * once.
     */
    private final Map<Integer, UMG801InfoDataHolder> m_UMG801SystemInfos = new HashMap<Integer, UMG801InfoDataHolder>();
    /**
     * Keyed by the master's device id; one configuration serves every module of that master.
     */
    private final Map<Integer, IConfiguration> m_UMG801Configurations = new HashMap<>();
    private final UMG801Helper m_UMG801Helper;

    /**
     * Create class to load the UMG 801 information.
     *
     * @param project The project the UMG 801 devices belong to.
     */
    public UMG801Infos(final Project project) {
        m_UMG801Helper = new UMG801Helper(project);
    }

    private void loadSystemInfos(final DeviceInformation di) {
        // The master is the device whose system info and configuration apply to the whole
        // measurement group.
        IDevice masterDevice = UMG801Helper.getMasterForMeasurementGroup(di);
        boolean virtualMeterMode = UMG801Helper.deviceInVirtualMeterState(masterDevice);
        ISystemInfoService sisMaster = masterDevice.getService(ISystemInfoService.class);
        ArrayList<String> allMeasurementGroupModesList = new ArrayList<>();
        if (sisMaster != null) {
            try {
                String allMeasurementGroupModes = sisMaster.getSystemInfoItem(SystemInfoBaseItems.MEASUREMENT_GROUP_MODE.getSystemInfoItem());
                if (allMeasurementGroupModes != null) {
                    // The master reports one mode per measurement group, separated by semicolons.
                    // An empty string still yields a single empty entry.
                    allMeasurementGroupModesList.addAll(Arrays.asList(allMeasurementGroupModes.split(";")));
                }
            } catch (IOException e) {
                Logger.getLogger(UMG801Infos.class.getName()).
                        log(Level.INFO, String.format("Fehler mein Lesen des MEASUREMENT_GROUP_MODE für das Hauptgerät/Master %s",
                                masterDevice.getLookup().lookup(DeviceInformation.class).getName()), e);
            }
        }
        List<DeviceInformation> modules = m_UMG801Helper.getDependingDevices(masterDevice).stream()
                .map(device -> device.getLookup().lookup(DeviceInformation.class))
                .collect(Collectors.toList());

        // Keeps only devices that are active and not deleted.
        modules.removeIf(deviceInformation -> !(!deviceInformation.isInactive() && !deviceInformation.isDeleted()));
        //Cycle through all direct-coupled devices
        modules.forEach(deviceInformation -> {
            //Here is the MeasurementGroupModul
            IDevice moduleForMeasurementGroup = deviceInformation.getDevice();
            //The BaseModule is identified by the IIsBaseDevice trait in the Lookup
            boolean baseModule = moduleForMeasurementGroup.getLookup().lookup(IIsBaseDevice.class) != null;
            boolean virtualMeterModul = UMG801Helper.isVirtualMeterModul(deviceInformation);
            //Here the furthest modules / Transducer-Module that has the ChannelInformation
            List<DeviceInformation> dependingDevices = m_UMG801Helper.getDependingDevices(moduleForMeasurementGroup).stream().
                    map(device -> device.getLookup().lookup(DeviceInformation.class))
                    .collect(Collectors.toList());
            // Positions restart at 1 for each measurement-group module and follow the order in
            // which its dependent devices are returned. With three channel devices, they get
            // positions 1, 2 and 3.
            AtomicInteger countMeasurementGroups = new AtomicInteger(1);
            //May there are many Channels (eg. L1, L2, L3 ...) on the MeasurementGroupModul
            dependingDevices.forEach(measurementGroupDi -> {
                //Search for the MeasurementsMode for the Channel
                ISystemInfoService sis = measurementGroupDi.getDevice().getService(ISystemInfoService.class);
                String measurementGroupMode = "";

                if (sis != null) {
                    try {
                        measurementGroupMode = sis.getSystemInfoItem(SystemInfoBaseItems.MEASUREMENT_GROUP_MODE.getSystemInfoItem());
                    } catch (IOException ex) {
                        String msg = String.format("The system information for (%s) cannot be read.",
                                masterDevice.getLookup().lookup(DeviceInformation.class).getName());
                        Logger.getLogger(UMG801Infos.class.getName()).log(Level.WARNING, msg, ex.getMessage());

                    } finally {
                        // Runs even when the read throws, so the service is always closed here.
                        // The fallback modes below are applied afterwards.
                        sis.closeService();
                    }
                    if (measurementGroupMode == null || measurementGroupMode.isEmpty()) {
                        // In virtual meter mode the master's list is never consumed. A missing
                        // mode defaults by module kind: virtual meter modules become three-phase,
                        // all others become single measurements.
                        if (virtualMeterMode) {
                            measurementGroupMode = virtualMeterModul ? "THREE_PHASE_SYSTEM_MODE" : "SINGLE_MEASUREMENTS_MODE";
                        } else if (!allMeasurementGroupModesList.isEmpty()) {
                            // The master's mode list is shared by every module under this master
                            // and consumed from the front. Each channel device without its own
                            // mode takes the next entry, so the order of traversal decides which
                            // mode each one gets. With "A;B", the first device takes A and the
                            // second takes B. A third keeps the empty mode and ends up as a
                            // three-phase system.
                            measurementGroupMode = allMeasurementGroupModesList.get(0);
                            allMeasurementGroupModesList.remove(0);
                        }
                    }
                } else {
                    // Without a system info service, the mode stays empty, which results in a
                    // three-phase system.
                    String msg = String.format("The system information for (%s) cannot be read.", masterDevice.getLookup().lookup(DeviceInformation.class).getName());
                    Logger.getLogger(UMG801Infos.class.getName()).log(Level.WARNING, msg);
                }
                int measurementGroupPosition = countMeasurementGroups.getAndIncrement();
                // Only the exact text SINGLE_MEASUREMENTS_MODE selects single mode. An empty, null
                // or unknown mode yields a three-phase system.
                UMG801InfoDataHolder sysInfo = new UMG801InfoDataHolder(
                        (measurementGroupMode != null && measurementGroupMode.equals("SINGLE_MEASUREMENTS_MODE"))
                                ? MeasurementGroupConstants.singleMeasurementsMode() : MeasurementGroupConstants.threePhaseSystemMode(),
                        measurementGroupPosition,
                        baseModule, virtualMeterModul);
                m_UMG801Helper
                        .getChannelInfosForMeasurementGroup(
                                measurementGroupDi,
                                measurementGroupPosition,
                                baseModule)
                        .forEach(channelInfo -> sysInfo.addChannel(channelInfo));
                // The cache key is the channel device's id, not the id passed to
                // getUMG801SystemInfo. One load fills entries for every active device under the
                // master. A repeated id overwrites the earlier entry.
                m_UMG801SystemInfos.put(measurementGroupDi.getDeviceId(), sysInfo);
            });

        });

    }

    /**
     * Return the Information about MeasurementGroup, ChannelIds of the
     * MeasurementGroup, the IType (like V, A, W) of the Channels and the
     * ChannelNames..
     *
     * @param di information about the MeasurementGroup.
     * @return the cached or freshly loaded information, or null if none was found.
     */
    public UMG801InfoDataHolder getUMG801SystemInfo(DeviceInformation di) {
        // Has the system information already been read for the DI (DeviceInformation)?
        UMG801InfoDataHolder si = m_UMG801SystemInfos.get(di.getDeviceId());
        if (si != null) {
            return si;
        }

        // If the requested id is not among the loaded devices, this returns null. Every later call
        // then reloads the whole master.
        loadSystemInfos(di);

        return m_UMG801SystemInfos.get(di.getDeviceId());
    }

    /**
     * Is the MeasurementGroupModul is a BaseModule?
     *
     * @param measurementGroupDi information about the MeasurementGroup.
     * @return true, If this is a BaseModul, false its a TransducerModul.
     */
    public boolean isBaseModule(DeviceInformation measurementGroupDi) {
        UMG801InfoDataHolder si = getUMG801SystemInfo(measurementGroupDi);
        return si != null && si.isBaseModule();
    }

    /**
     * return all Channels with Information to the MeasurementGroup where the
     * ChannelId is unique for a MeasurementGroup.
     *
     * @param measurementGroupDi information about the MeasurementGroup.
     * @return a List or null
     */
    public List<ChannelInfo> getChannels(DeviceInformation measurementGroupDi) {
        UMG801InfoDataHolder si = getUMG801SystemInfo(measurementGroupDi);
        return si != null ? si.getChannels() : null;
    }

    /**
     * Identify that the channel ID of a given MeasurementGroup is specifying a
     * neuter channel.
     *
     * @param measurementGroupDi information about the MeasurementGroup.
     * @param channelId The of the Channel.
     * @return true, If the channel ID belongs to a neuter channel, otherwise
     * false
     */
    public boolean isNChannel(DeviceInformation measurementGroupDi, int channelId) {
        List<ChannelInfo> channels = getChannels(measurementGroupDi);
        // The channel list is cached after the first call, so the repeated lookup reuses it.
        return channels != null ? this.getChannels(measurementGroupDi).stream()
                .anyMatch(channelInfo -> channelInfo.getChannelId() == channelId && channelInfo.isNChannel())
                : false;
    }

    /**
     * Get the IType for a specific Channel.
     *
     * @param measurementGroupDi information about the MeasurementGroup.
     * @param channelId The of the Channel.
     * @return The IType of a a given Channel, otherwise null.
     */
    public IType getITypeForChannel(DeviceInformation measurementGroupDi, int channelId) {
        List<ChannelInfo> channels = this.getChannels(measurementGroupDi);
        ChannelInfo channel = channels == null ? null : channels.stream()
                .filter(channelInfo -> channelInfo.getChannelId() == channelId)
                .findFirst().orElse(null);
        return channel == null ? null : channel.getChannelIType();
    }

    /**
     * Is the given device a single measurement group?
     *
     * @param deviceInformation information about the MeasurementGroup.
     * @return true, If the MeasurementGroup is a single measurement group,
     * otherwise false (also if no information is available).
     */
    public boolean isSingleMeasurement(DeviceInformation deviceInformation) {
        // Yields false when no information was found for the device.
        return getUMG801SystemInfo(deviceInformation) != null ? getUMG801SystemInfo(deviceInformation).isSingleMeasurementGroup() : false;
    }

    public IConfiguration getConfigurationForDevice(DeviceInformation masterDevice) {
        Integer masterDeviceId = masterDevice.getDeviceId();
        IConfiguration configuration = m_UMG801Configurations.get(masterDeviceId);
        if (configuration != null) {
            return configuration;
        }
        // A null configuration is stored but fails the check above, so it is fetched again on
        // every call.
        m_UMG801Configurations.put(masterDeviceId, UMG801Helper.getConfiguration(masterDevice));
        return m_UMG801Configurations.get(masterDeviceId);
    }

    /**
     * For a given type, device information and Channel, the Voltage Reference
     * of the ChannelNo is requested.
     *
     * Important: As soon as a configuration exists, the voltage reference of
     * the configuration must be called.
     *
     * @param type A Type belongs to a Channel, e.g. L1, but the ChannelNo may
     * fall back to a default voltage reference.
     * @param deviceInformation The device information of the given type via
     * which the voltage reference is to be queried.
     * @param channelId it belongs to the type and theire voltage reference.
     * @param baseModule Is the type located on the BaseModul or on an extension
     * (TranducerModul)
     * @param virtualMeter Is the type located on a virtual meter; then the
     * default voltage reference is used.
     * @return the voltage reference.
     */
    public Type getVoltageReferenceForChannel(
            Type type,
            DeviceInformation deviceInformation,
            int channelId,
            boolean baseModule,
            boolean virtualMeter) {
        IDevice masterDevice = UMG801Helper.getMasterForMeasurementGroup(deviceInformation);
        IConfiguration configuration = getConfigurationForDevice(masterDevice.getLookup().lookup(DeviceInformation.class));
        // A virtual meter always uses the default reference for the channel, whatever the
        // configuration holds.
        if (virtualMeter) {
            IVirtualMeterConfiguration virtualMeterConfigurationItem = configuration == null ? null : configuration.getConfigurationItem(IVirtualMeterConfiguration.class);
             
            if (virtualMeterConfigurationItem != null) {
                virtualMeterConfigurationItem.getVirtualMeterDisplayName();
            }
        
            return UMG801Helper.getDefaultVoltageReferenceForChannel(channelId);
        }
        // The channel index is attached to the type so the configured reference is looked up per
        // channel.
        IType itype = TypeBuilder.of(type).index(channelId).build();
        Predicate<ITag> l1 = RelationService.hasTags(TypeBuilder.of(Type.L1).build());
        Predicate<ITag> l2 = RelationService.hasTags(TypeBuilder.of(Type.L2).build());
        Predicate<ITag> l3 = RelationService.hasTags(TypeBuilder.of(Type.L3).build());

        IDeviceTagFactory deviceTagFactory = Lookup.getDefault().lookup(IDeviceTagFactory.class);
        IDeviceTag devTag = deviceTagFactory.getInstance(deviceInformation.getDevice());

        IDevice moduleForMeasurementGroup = UMG801Helper.getModuleForMeasurementGroup(deviceInformation);

        IVoltageReferenceConfiguration voltageReferenceConf;
        if (configuration != null) {
            // Transducer modules have their own voltage reference item, selected by module
            // information. The base module uses the item without a module.
            if (!baseModule) {
                IModuleInformation moduleInformation;
                IModuleService moduleService = masterDevice.getService(IModuleService.class);
                try {
                    Optional<IModuleInformation> moduleForDevice = moduleService.getModuleForDevice(moduleForMeasurementGroup);
                    if (!moduleForDevice.isPresent()) {
                        Logger.getLogger(UMG801Helper.class.getName())
                                .log(Level.WARNING, String.format("No module found for device %s, use the default voltage configuration.", deviceInformation));
                        return UMG801Helper.getDefaultVoltageReferenceForChannel(channelId);
                    }
                    moduleInformation = moduleForDevice.get();
                } catch (IOException ex) {
                    String msg = String.format("No module found for device %s, use the default voltage configuration.", deviceInformation);
                    Logger.getLogger(UMG801Helper.class.getName()).log(Level.WARNING, msg, ex);
                    return UMG801Helper.getDefaultVoltageReferenceForChannel(channelId);
                } finally {
                    // Also runs on the early returns inside the try, so the module service is
                    // closed on every path.
                    moduleService.closeService();
                }
                voltageReferenceConf
                        = configuration.getConfigurationItem(IVoltageReferenceConfiguration.class, moduleInformation);
            } else {
                voltageReferenceConf
                        = configuration.getConfigurationItem(IVoltageReferenceConfiguration.class);
            }
            if (voltageReferenceConf != null) {
                IType voltageType = voltageReferenceConf.getVoltageReference(itype).getValue();
                if (voltageType != null) {
                    // A value is built only so the L1/L2/L3 tag predicates can be applied to the
                    // configured voltage type and device tag.
                    IValue iValue
                            = ValueBuilder.of(Current.Effective)
                                    .type(voltageType)
                                    .tagged(devTag)
                                    .build();
                    if (l1.test(iValue)) {
                        return Type.L1;
                    } else if (l2.test(iValue)) {
                        return Type.L2;
                    } else if (l3.test(iValue)) {
                        return Type.L3;
                    }
                    // A configured reference that is none of L1, L2 or L3 falls back to the
                    // channel default.
                    return UMG801Helper.getDefaultVoltageReferenceForChannel(channelId);
                } else {
                    // A voltage reference without a value returns null, not the default.
                    return null;
                }
            }
        }
        // Reached when there is no configuration or it has no voltage reference item.
        return UMG801Helper.getDefaultVoltageReferenceForChannel(channelId);
    }
}
