package de.telranix.dataexport.common.core.api;

import de.telranix.dataexport.common.core.UMG801InfoDataHolder;
import de.telranix.pasw.database.DeviceInformation;

/**
 * Configuration item that gives the UMG801 measurement-group information of a device.
 */
public interface IUMG801ConfigurationItem {

    UMG801InfoDataHolder getUMG801SystemInfo(DeviceInformation di);
}
