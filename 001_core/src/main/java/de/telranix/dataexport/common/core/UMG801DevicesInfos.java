/*
 * Caches configuration details for UMG801 master devices, covering modules, measurement groups and
 * channels, and answers queries about one measurement group or channel from that cache. Each
 * public query finds the master through UMG801Helper and then calls loadConfig. loadConfig returns
 * at once for a cached master and returns false for a master marked as failed. Otherwise it reads
 * the configuration and module services on a separate single-thread executor, waiting at most 60
 * seconds. The worker walks the helper's depending devices of the master (modules) and of each
 * module (measurement groups), and stores the built holder only on success; two synchronized maps
 * shared by caller and worker threads hold the cache and the failure marks.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IModuleInformation;
import de.telranix.pasw.device.core.api.IService;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.config.api.services.IConfigurationService;
import de.telranix.pasw.device.core.config.api.services.IModuleService;
import de.telranix.pasw.device.core.config.ext.api.configuration.IInputNameMapperConfig;
import de.telranix.pasw.device.core.config.ext.api.configuration.IVoltageReferenceConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupDescription;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;
import de.telranix.pasw.device.core.config.ext.api.configuration.rcm.IRCMConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.rcm.IResidualCurrentType;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.project.Project;

/**
 * The shown code never removes entries from either map, so a master that loaded once is not read
 * again by later queries on the same instance.
 */
public class UMG801DevicesInfos {

    /**
     * Keyed by master device and written by the executor's worker thread while callers read it,
     * hence the synchronized wrapper.
     */
    private final Map<IDevice, UMG801DeviceInfosDataHolder> m_UMG801List = Collections.synchronizedMap(new HashMap<>());
    private final UMG801Helper m_UMG801Helper;
    /**
     * Only false is ever written here, and only by the worker after a failure it detected itself.
     * A missing entry counts as available, so masters that timed out or threw an unexpected
     * exception get no entry and are tried again on the next query.
     */
    private final Map<IDevice, Boolean> m_UMG801AvailableList = Collections.synchronizedMap(new HashMap<>());

    public UMG801DevicesInfos(Project project) {
        // All device-tree lookups and channel id calculations go through this helper, which is
        // bound to the given project.
        m_UMG801Helper = new UMG801Helper(project);
    }

    /**
     * Loads the configuration information in a new thread from
     * IConfiguration@IConfigurationService for the given IDevice
     * <p>
     * The code is executed asynchronously to provide the ability to
     * limit this method.
     *
     * @param masterDevice the master device of which the information
     * should be accessed.
     * @return true if the configuration information has been successfully
     * loaded
     */
    private boolean loadConfig(IDevice masterDevice) {
        // A cached master skips the worker thread entirely.
        if (hasDeviceConfig(masterDevice)) {
            return true;
        } else if (m_UMG801AvailableList.getOrDefault(masterDevice, true) == false) {
            return false;
        }
        Callable<Boolean> callable = () -> {
            DeviceInformation masterDeviceInformation = masterDevice.getLookup().lookup(DeviceInformation.class);
            String masterDeviceName = masterDeviceInformation.getDisplayName();
            // Lambdas cannot reassign captured locals, so these holders let the listeners and the
            // module loop record errors; isError gates every later step and the final return
            // value.
            AtomicBoolean isError = new AtomicBoolean(false);
            AtomicReference<Throwable> exception = new AtomicReference<>();
            AtomicReference<String> errMsg = new AtomicReference<>("");
            try {
                IConfigurationService configurationService = masterDevice.getService(IConfigurationService.class);
                IModuleService moduleService = masterDevice.getService(IModuleService.class);
                try {
                    if (configurationService != null) {
                        // A message carrying an exception marks the load failed, and this is
                        // checked right after getConfiguration returns.
                        configurationService.addMessageListener(msg -> {
                            errMsg.set(msg.getMessage());
                            exception.set(msg.getException());
                            if (exception.get() != null) {
                                isError.set(true);
                            }
                        });
                        IConfiguration conf = configurationService.getConfiguration();
                        // Both a reported exception and a null configuration lead to the else
                        // branch, which logs the last listener message.
                        if (isError.get() == false && conf != null) {
                            final UMG801DeviceInfosDataHolder umg801DataHolder = new UMG801DeviceInfosDataHolder(masterDevice);
                            // Read once per master and may be null; in that case no channel gets a
                            // residual current type.
                            IRCMConfiguration rcmConf = conf.getConfigurationItem(IRCMConfiguration.class);
                            m_UMG801Helper.getDependingDevices(masterDevice).forEach(moduleDevice -> {
                                IModuleInformation moduleInformation = null;
                                IMeasurementGroupConfiguration measurementGroupConf = null;
                                IVoltageReferenceConfiguration voltageReferenceConf = null;
                                int modulePosition = 0;
                                // The base module takes its measurement group and voltage
                                // reference items from the master-level configuration. Other
                                // modules take them per module, using the module information
                                // returned by the module service.
                                boolean baseModule = m_UMG801Helper.isBaseModuleConfig(moduleDevice);
                                if (baseModule) {
                                    measurementGroupConf = conf.getConfigurationItem(IMeasurementGroupConfiguration.class);
                                    voltageReferenceConf =conf.getConfigurationItem(IVoltageReferenceConfiguration.class);
                                } else {
                                    try {
                                        // An IOException is only logged; the null module
                                        // information then takes the listener branch below.
                                        moduleInformation = moduleService.getModuleForDevice(moduleDevice).orElse(null);
                                    } catch (IOException ex2) {
                                        String msg = String.format("No module found: %s", ex2.getMessage());
                                        Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, msg, ex2);
                                    }
                                    if (moduleInformation == null) {
                                        // No items are read for this module here. The listener
                                        // lets a later module-service message carrying an
                                        // exception set isError.
                                        moduleService.addMessageListener(msg -> {
                                            errMsg.set(msg.getMessage());
                                            exception.set(msg.getException());
                                            if (exception.get() != null) {
                                                isError.set(true);
                                            }
                                        });
                                    } else {
                                        measurementGroupConf = conf.getConfigurationItem(IMeasurementGroupConfiguration.class, moduleInformation);
                                        modulePosition = moduleInformation.position();
                                        voltageReferenceConf = conf.getConfigurationItem(IVoltageReferenceConfiguration.class, moduleInformation);
                                    }
                                }
                                // Once isError is set, this module and every later one are
                                // skipped, and the holder for the master is discarded.
                                if (isError.get() == false) {
                                    final UMG801DeviceInfosDataHolder.UMG801ModuleDataHolder mdh = umg801DataHolder.addModule(moduleDevice, modulePosition, baseModule);
                                    // Without both items the module is still stored, but with no
                                    // measurement groups.
                                    if (measurementGroupConf != null && voltageReferenceConf != null) {
                                        List<IMeasurementGroupDescription> mgdList = measurementGroupConf.getMeasurementGroupsInOrder();
                                        List<IDevice> ddList = m_UMG801Helper.getDependingDevices(moduleDevice);
                                        // Groups are paired with devices by index: the i-th entry
                                        // of getMeasurementGroupsInOrder goes with the i-th
                                        // depending device of the module. The counts must
                                        // therefore match, and a mismatch fails the whole master.
                                        if (ddList.size() != mgdList.size()) {
                                            Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, "Group modes cannot be assigned to the measurement groups, different number of entries.");
                                            isError.set(true);
                                        } else {
                                            for (int i = 0; i < ddList.size(); i++) {
                                                IMeasurementGroupMode groupMode = measurementGroupConf.getModeForGroup(mgdList.get(i)).getValue();
                                                // The group position chooses both the fallback
                                                // channel name and the channel id below.
                                                int position = mgdList.get(i).position();
                                                final UMG801DeviceInfosDataHolder.UMG801MeasurementGroupDataHolder mgdh = mdh.addMeasurementGroup(ddList.get(i), position, measurementGroupConf.getMeasurementGroupName(mgdList.get(i)).getValue(), groupMode);
                                                List<IType> itypes = measurementGroupConf.getInputsForGroup(mgdList.get(i));
                                                for (int j = 0; j < itypes.size(); j++) {
                                                    // An empty mapping means no user name, and the
                                                    // fallback below applies.
                                                    String channelName = conf.getConfigurationItem(IInputNameMapperConfig.class).getMapping(itypes.get(j)).getValue();
                                                    IType voltageType = voltageReferenceConf.getVoltageReference(itypes.get(j)).getValue();
                                                    // Without a voltage reference, the input defaults to
                                                    // an Input type indexed by the zero-based input
                                                    // index j, so a group's third input gets index 2.
                                                    if (voltageType == null) {
                                                        voltageType = TypeBuilder.of(Type.Input).index(j).build();
                                                    }
                                                    IResidualCurrentType residualCurrentType = null;
                                                    if (rcmConf != null) {
                                                        Element<IResidualCurrentType> elementResidualCurrentType = rcmConf.getResidualCurrentType(itypes.get(j));
                                                        if (elementResidualCurrentType != null) {
                                                            residualCurrentType = elementResidualCurrentType.getValue();
                                                        }
                                                    }
                                                    // For example, an unnamed second input (j = 1) in a
                                                    // group at position 2 gets current channel label 6
                                                    // from getChannelName.
                                                    if (channelName.isEmpty()) {
                                                        channelName = getChannelName(position, j);
                                                    }
                                                    // The channel id is derived from the group position,
                                                    // the 1-based input number j + 1 and the base flag.
                                                    // isRCMChannel and getVoltageType later match on
                                                    // this id.
                                                    mgdh.addChannel(m_UMG801Helper.getChannelId(position, j + 1, baseModule), channelName, itypes.get(j), voltageType, residualCurrentType);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            // Stored only when no module step set isError; a failed master is
                            // remembered below and not loaded again.
                            if (isError.get() == false) {
                                m_UMG801List.put(masterDevice, umg801DataHolder);
                            }
                        } else {
                            String msg = String.format("Could not load IConfiguraton from configurationService (%s): %s", masterDeviceName, errMsg.get());
                            Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, msg, exception.get());
                            isError.set(true);
                        }
                        // The recorded exception is logged again with its own message, whether the
                        // failure came from a listener or from a null configuration.
                        if ((isError.get() == true || conf == null) && exception.get() != null) {
                            Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, exception.get().getMessage(), exception.get());
                        }
                    }
                } finally {
                    // Closed on every path, including exceptions, once the services were obtained.
                    Optional.ofNullable(configurationService).ifPresent(IService::closeService);
                    Optional.ofNullable(moduleService).ifPresent(IService::closeService);
                }
            } catch (NoConfigurationFoundException ex1) {
                // Only this exception type is turned into a failure mark. Other exceptions escape
                // call() and surface as ExecutionException below, which writes no mark.
                isError.set(true);
                String msg = String.format("Could not read ConfigurationInfo (%s): %s", masterDeviceName, ex1.getMessage());
                Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, msg, ex1);
            }
            if (isError.get()) {
                // putIfAbsent keeps the first mark for the master.
                m_UMG801AvailableList.putIfAbsent(masterDevice, false);
            }
            return !isError.get();
        };

        // A new executor is created for each uncached load. get waits at most 60 seconds, and on a
        // timeout the caller gets false before the worker has written any failure mark.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> configured = executor.submit(callable);
        boolean result = false;
        try {
            result = configured.get(60, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException ex) {
            Logger.getLogger(UMG801DevicesInfos.class.getName()).log(Level.WARNING, "Error during running query of configuration", ex);
            if (ex instanceof InterruptedException) {
                // Restores the interrupt flag that get cleared, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
            }
            return false;
        } finally {
            // Runs on success and failure alike, interrupting a worker that is still running after
            // a timeout.
            executor.shutdownNow();
        }
        return result;
    }

    private boolean hasDeviceConfig(IDevice device) {
        // Test for a cache hit, keyed by master device.
        return !m_UMG801List.isEmpty() && m_UMG801List.get(device) != null;
    }

    /**
     * channelCount arrives as a zero-based input index and becomes a 1-based label number.
     * Position 1 gives current channels 1 upward, position 2 gives current channels shifted by 4
     * (the first input is 5), and position 3 gives multifunctional channels. Any other position
     * returns an empty string, so an unmapped input there keeps an empty name.
     */
    private String getChannelName(int position, int channelCount) {
        String channelName;
        channelCount++;
        switch (position) {
            case 1 -> {
                channelName = Bundle.DataExport_Common_UMG801Config_CurrentChannel(channelCount);
            }
            case 2 -> {
                channelName = Bundle.DataExport_Common_UMG801Config_CurrentChannel(channelCount + 4);
            }
            case 3 -> {
                channelName = Bundle.DataExport_Common_UMG801Config_MultifunctionaltChannel(channelCount);
            }
            default -> {
                channelName = "";
            }
        }
        return channelName;
    }

    public boolean isSingleMeasurement(DeviceInformation deviceInformation) {
        // True only for a device that has measurement groups and whose cached group mode is the
        // very object returned by singleMeasurementsMode, compared with ==. A failed load yields
        // null, which gives false.
        return DeviceHelper.hasDeviceMeasurementGroups(deviceInformation) && this.getMeasurementGroupMode(deviceInformation) == MeasurementGroupConstants.singleMeasurementsMode();
    }

    public IMeasurementGroupMode getMeasurementGroupMode(DeviceInformation measurementGroupDi) {
        // Returns null when the master cannot be loaded or has no cached holder.
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(measurementGroupDi);
        if (loadConfig(masterUMG801)) {
            UMG801DeviceInfosDataHolder cdh = m_UMG801List.get(masterUMG801);
            return cdh == null ? null : cdh.getMeasurementGroupMode(measurementGroupDi.getDevice());
        }
        return null;
    }

    public boolean hasConfig(DeviceInformation di) {
        // Triggers loading as a side effect; true means the master's data is now cached.
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(di);
        return loadConfig(masterUMG801);
    }

    @Deprecated
    public boolean loadConfig(DeviceInformation di) {
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(di);
        return loadConfig(masterUMG801);
    }

    public boolean isBaseModule(DeviceInformation measurementGroupDi) {
        // The module is found from the measurement group's device information; the result is false
        // when the load fails or nothing is cached.
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(measurementGroupDi);
        IDevice module = UMG801Helper.getModuleForMeasurementGroup(measurementGroupDi);
        if (loadConfig(masterUMG801)) {
            UMG801DeviceInfosDataHolder cdh = m_UMG801List.get(masterUMG801);
            if (cdh != null) {
                return cdh.getModule(module).isBaseModule();
            }
        }
        return false;
    }

    public int getModulePosition(DeviceInformation measurementGroupDi) {
        // Returns what the holder reports through getMeasurementGroupPosition for the measurement
        // group device, or 0 when loading fails or nothing is cached.
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(measurementGroupDi);
        if (loadConfig(masterUMG801)) {
            UMG801DeviceInfosDataHolder cdh = m_UMG801List.get(masterUMG801);
            return cdh == null ? 0 : cdh.getMeasurementGroupPosition(measurementGroupDi.getDevice());
        }
        return 0;
    }

    public boolean isRCMChannel(IDevice measurementGroupDevice, int channelId) {
        // The measurement group device's DeviceInformation drives the master lookup. The first
        // stored channel with the given id decides the result: it is an RCM channel when a
        // residual current type was stored for it at load time.
        DeviceInformation di = measurementGroupDevice.getLookup().lookup(DeviceInformation.class);
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(di);
        if (loadConfig(masterUMG801)) {
            UMG801DeviceInfosDataHolder cdh = m_UMG801List.get(masterUMG801);
            if (cdh == null) {
                return false;
            }
            Optional<UMG801DeviceInfosDataHolder.UMG801ChannelDataHolder> firstChannelHolder = cdh.getChannels(di.getDevice()).stream()
                    .filter(chdh -> chdh.getChannelId() == channelId)
                    .findFirst();
            return firstChannelHolder.isPresent() ? firstChannelHolder.get().getResidualCurrentType() != null : false;
        }
        return false;
    }

    public IType getVoltageType(IDevice measurementGroupDevice, int channelId) {
        // Returns the voltage type stored at load time, possibly the default Input type. The
        // result is null when loading fails or no channel of this group has the id.
        DeviceInformation di = measurementGroupDevice.getLookup().lookup(DeviceInformation.class);
        IDevice masterUMG801 = UMG801Helper.getMasterForMeasurementGroup(di);
        if (loadConfig(masterUMG801)) {
            UMG801DeviceInfosDataHolder cdh = m_UMG801List.get(masterUMG801);
            if (cdh == null) {
                return null;
            }
            Optional<UMG801DeviceInfosDataHolder.UMG801ChannelDataHolder> firstChannelHolder = cdh.getChannels(di.getDevice()).stream()
                    .filter(chdh -> chdh.getChannelId() == channelId)
                    .findFirst();
            return firstChannelHolder.isPresent() ? firstChannelHolder.get().getVoltageType() : null;
        }
        return null;
    }
}
