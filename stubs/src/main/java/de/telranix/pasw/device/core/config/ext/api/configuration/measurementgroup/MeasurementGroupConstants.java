// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup;

/**
 * The two modes a measurement group can run in; each call returns the same instance.
 */
public final class MeasurementGroupConstants {

    private enum Mode implements IMeasurementGroupMode {
        THREE_PHASE_SYSTEM_MODE, SINGLE_MEASUREMENTS_MODE;

        @Override
        public String getIDString() {
            return name();
        }
    }

    private MeasurementGroupConstants() {
    }

    public static IMeasurementGroupMode threePhaseSystemMode() {
        return Mode.THREE_PHASE_SYSTEM_MODE;
    }

    public static IMeasurementGroupMode singleMeasurementsMode() {
        return Mode.SINGLE_MEASUREMENTS_MODE;
    }
}
