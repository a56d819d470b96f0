/*
 * A combo box that installs ExtComboBoxUI in every constructor, carries the IChangeManager flags
 * and keeps a stored popup width. The selection helpers turn the change-react flag off around the
 * update and then restore it; the tooltip overloads set the tooltip after selecting. addItem
 * widens the stored popup width to the box's preferred width, removeAllItems resets it to zero,
 * and getPopupSize reads it when auto width is on.
 */
package de.telranix.dataexport.common.richclient;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ExtComboBox<E> extends JComboBox<E> implements IChangeManager {
    protected boolean m_ChangeReact = true;

    protected boolean m_NoChange = false;
    /**
     * Only grows in addItem and getPopupSize; setPopupWidth and removeAllItems can lower it.
     */
    protected int m_PopupWidth;
    protected boolean m_PopupAutoWidth = false;
    private static final int POPUP_INVISIBLE = 0;

    public ExtComboBox() {
        super();
        setUI(new ExtComboBoxUI());
        m_PopupWidth = POPUP_INVISIBLE;
    }

    @SuppressWarnings("unchecked")
    public ExtComboBox(final ComboBoxModel aModel) {
        super(aModel);
        setUI(new ExtComboBoxUI());
        m_PopupWidth = POPUP_INVISIBLE;
    }

    @SuppressWarnings("unchecked")
    public ExtComboBox(final E[] items) {
        super(items);
        setUI(new ExtComboBoxUI());
        m_PopupWidth = POPUP_INVISIBLE;
    }

    @SuppressWarnings("unchecked")
    public ExtComboBox(final Vector items) {
        super(items);
        setUI(new ExtComboBoxUI());
        m_PopupWidth = POPUP_INVISIBLE;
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

    public void setSelectedItem(final E anObject, String tooltip) {
        // Tooltip nachziehen
        super.setSelectedItem(anObject);
        this.setToolTipText(tooltip);
    }

    /**
     * The one-argument call resolves to JComboBox.setSelectedItem(Object), not to the tooltip
     * overload, so the tooltip is left as it was.
     */
    public void setSelectedItemWithoutChange(final E anObject) {
        boolean cr = this.isChangeReact();
        this.setChangeReact(false);
        this.setSelectedItem(anObject);
        this.setChangeReact(cr);
    }

    public void setSelectedItemWithoutChange(final E anObject, String tooltip) {
        // Tooltip nachziehen
        this.setSelectedItemWithoutChange(anObject);
        this.setToolTipText(tooltip);
    }

    public void setSelectedIndexWithoutChange(final int anIndex) {
        boolean cr = this.isChangeReact();
        this.setChangeReact(false);
        this.setSelectedIndex(anIndex);
        this.setChangeReact(cr);
    }

    public void setSelectedIndexWithoutChange(final int anIndex, String tooltip) {
        this.setSelectedIndexWithoutChange(anIndex);
        this.setToolTipText(tooltip);
    }

    public void removeAllItems() {
        super.removeAllItems();
        setPopupWidth(POPUP_INVISIBLE);
    }

    /**
     * The preferred width is read after the item is added, so the stored width only grows: widths
     * 80 then 60 leave it at 80.
     */
    public void addItem(E item) {
        super.addItem(item);
        Dimension d = this.getPreferredSize();
        if (d.width > this.getPopupWidth()) {
            this.setPopupWidth(d.width);
        }
    }

    public void setPopupAutoWidth(boolean value) {
        m_PopupAutoWidth = value;
    }

    public boolean showPopupAutoWidth() {
        return m_PopupAutoWidth;
    }

    private int getPopupWidth() {
        return m_PopupWidth;
    }

    public void setPopupWidth(int width) {
        m_PopupWidth = width;
    }

    /**
     * With auto width on, a stored width smaller than the current width is raised to it, and the
     * box height is kept. A stored 0 on a 120x20 box gives 120x20; a stored 200 gives 200x20. With
     * auto width off, the box size is returned unchanged.
     */
    public Dimension getPopupSize() {
        Dimension size = getSize();

        if (showPopupAutoWidth()) {
            if (m_PopupWidth < 1 || m_PopupWidth < size.width) {
                m_PopupWidth = size.width;
            }
            return new Dimension(m_PopupWidth, size.height);
        } else {
            return size;
        }
    }

}
