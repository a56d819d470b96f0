package de.telranix.dataexport.common.core;

import static de.telranix.pasw.scripting.gridvis.script.api.rewi.IDataExportProperties.*;

import de.telranix.pasw.configurationitems.ConfigurationItemDeviceList;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.scripting.gridvis.script.api.rewi.IDataExportProperties;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ListSelectionModel;

/**
 * supplies the device lists for specific predicates
 */
public class ConfigurationItemDeviceListHelper {
    /**
     * Wrapped in a lambda, so the combination is rebuilt on each test call. Every other list
     * requires this predicate too.
     */
    public static final Predicate<DeviceInformation> PREDICATE_BASIS =
            d -> NO_DELETED.and(IDataExportProperties.NO_BASE_DEVICE).test(d);

    /**
     * Excludes UMG801 DI14 modules and RCM 201 Rogowski devices.
     */
    public static final Predicate<DeviceInformation> PREDICATE_NO_ENERGY =
            d -> NO_UMG801_DI14_MODULE.and(NO_RCM_201_ROGO).test(d);

    /**
     * Equals PREDICATE_NO_RCM combined with PREDICATE_NO_ET: the same exclusions plus UMG806 and
     * UMG96EL.
     */
    public static final Predicate<DeviceInformation> PREDICATE_NO_LET =
            d -> NO_PROCONT.and(NO_UMG801_DI14_MODULE).and(NO_UMG801_CT8_A_MODULE).
                    and(NO_UMG801_CT8_LP_MODULE).and(NO_UMG801_CT24_LP_MODULE).
                    and(NO_EMD_485).and(NO_UMG806).and(NO_UMG96EL).test(d);

    /**
     * no UMG806 and UMG96EL devices
     */
    public static final Predicate<DeviceInformation> PREDICATE_NO_ET =
            d -> NO_UMG806.and(NO_UMG96EL).test(d);

    public static final Predicate<DeviceInformation> PREDICATE_NO_RCM =
            d -> NO_PROCONT.and(NO_UMG801_DI14_MODULE).and(NO_UMG801_CT8_A_MODULE).
                    and(NO_UMG801_CT8_LP_MODULE).and(NO_UMG801_CT24_LP_MODULE).and(NO_EMD_485).
                    test(d);

    /**
     * deleted devices and base devices are not allowed
     *
     * @param devices device info list
     * @return configuration item device list of allowed devices
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceList(List<DeviceInformation> devices) {
        // Selection mode and display name keep the ConfigurationItemDeviceList defaults.
        return new ConfigurationItemDeviceList(devices.stream().
                filter(PREDICATE_BASIS).
                collect(Collectors.toList()));
    }

    /**
     * deleted devices, base devices and RCM 201 Rogowski devices are not allowed
     *
     * @param devices    device info list
     * @param additional additional requirements
     * @return configuration item device list of allowed devices
     */
    @SuppressWarnings(value = "unchecked")
    public static ConfigurationItemDeviceList getConfigurationItemDeviceList(List<DeviceInformation> devices,
            Predicate<DeviceInformation>... additional) {
        // RCM 201 Rogowski devices are excluded even when no additional predicates are passed.
        final Predicate<DeviceInformation> noEnergyPredicate =
                PREDICATE_BASIS.and(getAdditionalPredicats(additional)
                        .and(NO_RCM_201_ROGO));
        return new ConfigurationItemDeviceList(devices.stream().
                filter(noEnergyPredicate).
                collect(Collectors.toList()));
    }

    /**
     * combines the predicates provided into a single one by combining with and()
     *
     * @param additional array of predicates
     * @return combined predicate (returns true if none)
     */
    private static Predicate<DeviceInformation> getAdditionalPredicats(Predicate<DeviceInformation>... additional) {
        // Null or empty varargs yield an accept-all predicate.
        if (additional != null && additional.length != 0) {
            return Stream.of(additional).reduce(Predicate::and).orElse(t -> true);
        } else {
            return d -> true;
        }
    }

    /**
     * devices suitable for energy export
     *
     * @param devices     device info list
     * @param dispalyName display name of the item, the default one if null
     * @return configuration item device list of allowed devices
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergy(List<DeviceInformation> devices,
            String dispalyName) {
        // Multi-selection is on by default.
        return getConfigurationItemDeviceListForEnergy(devices, true, dispalyName);
    }

    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergy(List<DeviceInformation> devices,
            boolean multiSelection) {
        return getConfigurationItemDeviceListForEnergy(devices, multiSelection, null);
    }

    /**
     * The only overload that also drops inactive devices.
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergyNoInactive(
            List<DeviceInformation> devices) {
        return getConfigurationItemDeviceListForEnergy(devices, true, null, true);
    }

    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergy(List<DeviceInformation> devices) {
        return getConfigurationItemDeviceListForEnergy(devices, true, null);
    }

    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergy(List<DeviceInformation> devices,
            boolean multiSelection, String displayName) {
        return getConfigurationItemDeviceListForEnergy(devices, multiSelection, displayName, false);
    }

    /**
     * devices suitable for energy export
     *
     * @param devices device info list
     * @return configuration item device list of allowed devices
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListForEnergy(List<DeviceInformation> devices,
            boolean multiSelection, String displayName, boolean noInactive) {
        // (assure this device not have energy options)
        Predicate<DeviceInformation> basis = PREDICATE_BASIS.and(PREDICATE_NO_ENERGY);
        // NO_INACTIVE applies only on request; all other overloads keep inactive devices.
        if (noInactive) {
            basis = basis.and(IDataExportProperties.NO_INACTIVE);
        }
        return new ConfigurationItemDeviceList(devices.
                stream().
                filter(basis).
                collect(Collectors.toList())) {
            
            // Uses the same codes as the other lists: 2 with multiSelection, 0 without.
            public int getSelectionMode() {
                return multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
            }

            @Override
            public String getDisplayName() {
                // A null displayName keeps the inherited default.
                return (displayName == null) ? super.getDisplayName() : displayName;
            }
        };
    }

    /**
     * devices of the provided list suitable for RCM export
     *
     * @param devices the device info list to filter from
     * @return ConfigurationItemDeviceList with all RCM capable devices in the provided list
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListRCM(List<DeviceInformation> devices) {
        // Always mode 2, as with multiSelection true elsewhere.
        return new ConfigurationItemDeviceList(devices.stream().
                        filter(PREDICATE_BASIS.and(PREDICATE_NO_RCM)).
                        collect(Collectors.toList())) {
                            public int getSelectionMode() {
                                return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                            }
                        };
    }

    /**
     * devices of the provided list suitable for LET export
     *
     * @param devices the device info list to filter from
     * @return ConfigurationItemDeviceList with all LET capable devices in the provided list
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListLet(List<DeviceInformation> devices) {
        return getConfigurationItemDeviceListLet(devices, true);
    }

    /**
     * devices of the provided list suitable for LET export
     *
     * @param devices the device info list to filter from
     * @return ConfigurationItemDeviceList with all LET capable devices in the provided list
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListLet(List<DeviceInformation> devices,
            boolean multiSelection) {
        return new ConfigurationItemDeviceList(devices.stream().
                        filter(PREDICATE_BASIS.and(PREDICATE_NO_LET)).
                        collect(Collectors.toList())) {
                            public int getSelectionMode() {
                                return multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
                            }
                        };
    }

    /**
     *
     * @param devices the device info list to filter from
     * @return ConfigurationItemDeviceList with all devices in the provided list which have no let and no energy
     * functionalities
     */
    public static ConfigurationItemDeviceList getConfigurationItemDeviceListNeQual(List<DeviceInformation> devices) {
        // A device must pass both the LET and the energy exclusions. Always mode 0, as with
        // multiSelection false.
        return new ConfigurationItemDeviceList(devices.stream().
                        filter(PREDICATE_BASIS.and(PREDICATE_NO_LET.and(PREDICATE_NO_ENERGY))).
                        collect(Collectors.toList())) {
                            //no need for multiple devices here
                            public int getSelectionMode() {
                                return ListSelectionModel.SINGLE_SELECTION;
                            }
                        };
    }
}
