package de.telranix.dataexport.common.richclient;

/**
 * Flags that let code set a component's value while its change handling is off, plus a separate
 * no-change marker the caller can query.
 */
public interface IChangeManager {

    // triggert bei entsprechender Einstellung Aenderung des Flags und im Aufrufer Aktionen
    public void setChangeReact(boolean value);

    public boolean isChangeReact();

    // triggert keine Aenderung des Flags, gibt aber Feedback an Aufrufer
    public void setNoChange(boolean value);

    public boolean isNoChange();

}
