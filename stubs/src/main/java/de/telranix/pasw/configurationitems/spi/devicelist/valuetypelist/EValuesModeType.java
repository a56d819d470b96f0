// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist;

public enum EValuesModeType {
    ValueTypes
}
