// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.time.core.api;

public enum Period {
    Day, Week, Month, Quarter, Year, Biennial
}
