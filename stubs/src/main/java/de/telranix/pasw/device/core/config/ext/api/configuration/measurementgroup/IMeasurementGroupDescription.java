// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup;

public interface IMeasurementGroupDescription {

    int position();
}
