// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.device.core.api.traits;

/**
 * Marks the base module of a UMG801 in the device's lookup.
 */
public interface IIsBaseDevice {
}
