// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api;

public interface IFloatFormat {

    String format(float value);
}
