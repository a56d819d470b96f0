/*
 * Supplies localized display texts for the data export core. Each static method fetches one
 * message by its dotted key through NbBundle, which resolves the key against this package's Bundle
 * properties for the current locale. The methods are package-private and hold no state, so callers
 * in this package may call them in any order.
 */
package de.telranix.dataexport.common.core;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Method names mirror their keys with dots turned into underscores. Renaming a key in the
     * properties requires changing the string literal here too, because a missing key makes
     * NbBundle throw MissingResourceException at runtime rather than failing at compile time.
     */
    static String CategoryType_ActiveEnergy() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ActiveEnergy");
    }

    static String CategoryType_ActivePower() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ActivePower");
    }

    static String CategoryType_All() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.All");
    }

    static String CategoryType_ApparentEnergy() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ApparentEnergy");
    }

    static String CategoryType_ApparentPower() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ApparentPower");
    }

    static String CategoryType_Consumption() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.Consumption");
    }

    static String CategoryType_CosPhi() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.CosPhi");
    }

    static String CategoryType_CosPhiIndCap() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.CosPhiIndCap");
    }

    static String CategoryType_Current() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.Current");
    }

    static String CategoryType_CurrentRcm20AB() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.CurrentRcm20AB");
    }

    static String CategoryType_Frequency() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.Frequency");
    }

    static String CategoryType_ReactiveEnergy() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ReactiveEnergy");
    }

    static String CategoryType_ReactivePower() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.ReactivePower");
    }

    static String CategoryType_RotatingField() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.RotatingField");
    }

    static String CategoryType_Voltage() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.Voltage");
    }

    static String CategoryType_VoltageRcf() {
        return NbBundle.getMessage(Bundle.class, "CategoryType.VoltageRcf");
    }

    static String DataExportCommonCore_Timerange_WeekOfYear() {
        return NbBundle.getMessage(Bundle.class, "DataExportCommonCore.Timerange.WeekOfYear");
    }

    /**
     * The argument is passed to NbBundle, which formats it into a MessageFormat placeholder such
     * as {0} if the message has one. For example, channel number 3 appears as "3" in the returned
     * text.
     */
    static String DataExport_Common_UMG801Config_CurrentChannel(Object Channelnumber) {
        return NbBundle.getMessage(Bundle.class, "DataExport.Common.UMG801Config.CurrentChannel", Channelnumber);
    }

    static String DataExport_Common_UMG801Config_DisplayName() {
        return NbBundle.getMessage(Bundle.class, "DataExport.Common.UMG801Config.DisplayName");
    }

    /**
     * Works the same way as the current-channel variant: the argument fills the message's
     * placeholder.
     */
    static String DataExport_Common_UMG801Config_MultifunctionaltChannel(Object Channnelnumber) {
        return NbBundle.getMessage(Bundle.class, "DataExport.Common.UMG801Config.MultifunctionaltChannel", Channnelnumber);
    }

    static String DataExport_Common_UMG801Config_UnknownChannel() {
        return NbBundle.getMessage(Bundle.class, "DataExport.Common.UMG801Config.UnknownChannel");
    }

    /**
     * The private constructor prevents instantiation, so all access goes through the static
     * methods.
     */
    private Bundle() {
    }
}
