/*
 * Configuration item that serves per-device UMG801 system information by handing each lookup to a
 * UMG801Infos object built from the project at construction. It keeps no persisted settings, since
 * load and save do nothing, and it reports itself valid without running any checks. Two static
 * helpers convert a measurement-group mode to and from its ID string.
 */
package de.telranix.dataexport.common.core;

import de.telranix.dataexport.common.core.api.IUMG801ConfigurationItem;
import de.telranix.pasw.configuration.spi.IConfigLoader;
import de.telranix.pasw.configuration.spi.IConfigSaver;
import de.telranix.pasw.configuration.spi.IProvidesComponentFactory;
import de.telranix.pasw.configurationitems.AbstractConfigurationItem;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;
import de.telranix.pasw.scripting.gridvis.script.requestor.IValueNameFormatterFactoryRequestor;
import de.telranix.pasw.sharedplugins.access.SharedPluginLookup;
import de.telranix.pasw.value.core.format.valuename.IValueNameFormatterFactory;

import org.netbeans.api.project.Project;
import org.openide.util.Lookup;

/**
 * {@linkplain IUMG801ConfigurationItem}
 */
public class UMG801ConfigurationItemImpl extends AbstractConfigurationItem implements IUMG801ConfigurationItem, IProvidesComponentFactory, IValueNameFormatterFactoryRequestor {

    /**
     * Built once per item from the project, and every getUMG801SystemInfo call reads through it.
     */
    private final UMG801Infos m_UMG801SystemInfos;

    /**
     * Constructor for UMG801ConfigurationItemImpl.
     * @param project the project.
     */
    public UMG801ConfigurationItemImpl(Project project) {
        m_UMG801SystemInfos = new UMG801Infos(project);
        initWithDefaults();
    }

    @Override
    public String getDisplayName() {
        return Bundle.DataExport_Common_UMG801Config_DisplayName();
    }

    /**
     * Nothing is read here, and save writes nothing, so no state of this item survives a save and
     * reload.
     */
    @Override
    public void load(IConfigLoader icl) {
    }

    @Override
    public void save(IConfigSaver ics) {
    }

    /**
     * Compares the value with the ID string of each of the two known modes and returns the
     * matching mode; an empty string or an unrecognized ID gives null, so the "" written by
     * saveMeasurementGroupMode(null) reads back as null.
     */
    public static IMeasurementGroupMode loadMeasurementGroupMode(String value) {
        if (value.isEmpty()) {
            return null;
        }
        if (MeasurementGroupConstants.threePhaseSystemMode().getIDString().equals(value)) {
            return MeasurementGroupConstants.threePhaseSystemMode();
        }
        if (MeasurementGroupConstants.singleMeasurementsMode().getIDString().equals(value)) {
            return MeasurementGroupConstants.singleMeasurementsMode();
        }
        return null;
    }

    /**
     * Inverse of loadMeasurementGroupMode: a null mode is stored as the empty string.
     */
    public static String saveMeasurementGroupMode(IMeasurementGroupMode mgm) {
        return mgm == null ? "" : mgm.getIDString();
    }

    @Override
    public String getName() {
        return "DataexportCommonUMG801ConfigurationItem";
    }

    @Override
    public Lookup getComponentFactoryLookup() {
        // Resolved on each call from the shared plugin context of this class.
        return SharedPluginLookup.getContext(this.getClass());
    }

    @Override
    public boolean validate() {
        // Returns true without any checks, as isValid does.
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setElementFailureStatus() {

    }

    @Override
    protected void buildSummary() {
    }

    /**
     * Returns the {@link UMG801InfoDataHolder} for the device.
     *
     * @param di the DeviceInformation.
     * @return the UMG801InfoDataHolder.
     */
    @Override
    public UMG801InfoDataHolder getUMG801SystemInfo(DeviceInformation di) {
        // The result comes entirely from UMG801Infos for the given device.
        return m_UMG801SystemInfos.getUMG801SystemInfo(di);
    }

    @Override
    public void setIValueNameFormatterFactory(IValueNameFormatterFactory valNameFormatterFactory) {
        // not used
    }
}
