// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configurationitems.spi;

/**
 * What an export does with an existing output file: add to it or replace it.
 */
public enum FileAction {
    Modify, Override
}
