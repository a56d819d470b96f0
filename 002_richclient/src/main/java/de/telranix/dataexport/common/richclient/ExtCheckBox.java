/*
 * A checkbox that holds the two IChangeManager flags. Its helpers change the selection or the
 * pressed look while the change-react flag is off, then put back the caller's earlier value. The
 * class only stores the flags, so code that reacts to its events has to read them.
 */
package de.telranix.dataexport.common.richclient;

import javax.swing.JCheckBox;

public class ExtCheckBox extends JCheckBox implements IChangeManager {

    /**
     * Each helper saves this flag and restores it afterwards, so a helper called while the flag is
     * already false leaves it false.
     */
    private boolean m_ChangeReact = true;
    private boolean m_NoChange = false;

    public ExtCheckBox() {
        super();
    }

    @Override
    public void setChangeReact(boolean value) {
        // triggert bei entsprechender Einstellung Aenderung des Flags und im Aufrufer Aktionen
        m_ChangeReact = value;
    }

    @Override
    public boolean isChangeReact() {
        return m_ChangeReact;
    }

    @Override
    public void setNoChange(boolean value) {
        // triggert keine Aenderung des Flags, gibt aber Feedback an Aufrufer
        m_NoChange = value;
    }

    @Override
    public boolean isNoChange() {
        return m_NoChange;
    }

    public void showPlaceHolder(boolean mark) {
        boolean cr = this.isChangeReact();
        this.setChangeReact(false);
        this.getModel().setArmed(mark);
        this.getModel().setPressed(mark);
        this.setChangeReact(cr);
    }

    public void setSelectedWithoutChange(boolean selected) {
        boolean cr = this.isChangeReact();
        this.setChangeReact(false);
        this.setSelected(selected);
        this.setChangeReact(cr);
    }
}
