// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.format;

import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.format.core.format.api.specs.IDecimalFormatSpec;
import de.telranix.pasw.format.core.format.api.specs.IPartFormatSpec;
import de.telranix.pasw.format.core.format.api.specs.IScaleSpec;
import de.telranix.pasw.format.core.format.api.specs.SiPrefix;

import java.util.EnumSet;
import java.util.Optional;

/**
 * The formatting settings of one value, which are also its own specs: scale range {NO, KILO}
 * ({NO} without a unit) and no fixed scale, both parts visible, two fraction digits.
 */
public class ValueFormatContext implements IFormatContext, IScaleSpec, IPartFormatSpec, IDecimalFormatSpec {

    private final String m_Unit;
    private final EnumSet<SiPrefix> m_ScaleRange;
    private SiPrefix m_FixedScale;
    private boolean m_ValuePartVisible = true;
    private boolean m_PostfixPartVisible = true;

    public ValueFormatContext(String unit) {
        m_Unit = unit;
        m_ScaleRange = unit.isEmpty() ? EnumSet.of(SiPrefix.NO) : EnumSet.of(SiPrefix.NO, SiPrefix.KILO);
    }

    @Override
    public <T> Optional<T> lookup(Class<T> type) {
        return type.isInstance(this) ? Optional.of(type.cast(this)) : Optional.empty();
    }

    public String getUnit() {
        return m_Unit;
    }

    @Override
    public EnumSet<SiPrefix> getScaleRange() {
        return m_ScaleRange.clone();
    }

    public SiPrefix getFixedScale() {
        return m_FixedScale;
    }

    @Override
    public void setFixedScale(SiPrefix prefix) {
        m_FixedScale = prefix;
    }

    public boolean isValuePartVisible() {
        return m_ValuePartVisible;
    }

    @Override
    public void setValuePartVisible(boolean visible) {
        m_ValuePartVisible = visible;
    }

    public boolean isPostfixPartVisible() {
        return m_PostfixPartVisible;
    }

    @Override
    public void setPostfixPartVisible(boolean visible) {
        m_PostfixPartVisible = visible;
    }

    @Override
    public int getMinimumFractionDigits() {
        return 2;
    }
}
