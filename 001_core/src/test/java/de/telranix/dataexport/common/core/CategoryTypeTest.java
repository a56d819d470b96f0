/*
 * Checks that every CategoryType has a label and that the predicate from getCategoryType accepts
 * exactly the value tags of its own kind. Cases are collected as a map from tag to the set of
 * categories that must accept it, then each case is tested against every constant, so a predicate
 * that also accepts a foreign tag fails just as one that misses its own.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.CategoryType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.common.values.Current;
import de.telranix.pasw.value.core.common.values.Energy;
import de.telranix.pasw.value.core.common.values.Frequency;
import de.telranix.pasw.value.core.common.values.IValueKind;
import de.telranix.pasw.value.core.common.values.Power;
import de.telranix.pasw.value.core.common.values.PowerRelated;
import de.telranix.pasw.value.core.common.values.ThreePhase;
import de.telranix.pasw.value.core.common.values.Voltage;
import de.telranix.pasw.value.core.fluent.builder.TagBuilder;
import de.telranix.pasw.value.core.fluent.builder.ValueBuilder;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CategoryTypeTest {

    /**
     * Insertion order is kept so failures come in declaration order; each test instance gets a
     * fresh map.
     */
    private final Map<ITag, Set<CategoryType>> m_Cases = new LinkedHashMap<>();

    private void value(IValueKind kind, CategoryType first, CategoryType... rest) {
        // EnumSet.of(first, rest) needs at least one category, which the signature enforces.
        m_Cases.put(ValueBuilder.of(kind).build(), EnumSet.of(first, rest));
    }

    private void category(String name, CategoryType first, CategoryType... rest) {
        // The tag adds a category tag to a frequency norm value, so FREQUENCY must accept it too,
        // besides the named categories.
        m_Cases.put(ValueBuilder.of(Frequency.Norm).tagged(TagBuilder.category(name)).build(),
                EnumSet.of(FREQUENCY, EnumSet.of(first, rest).toArray(CategoryType[]::new)));
    }

    @Test
    void labelsComeFromTheBundle() {
        assertEquals("Active power", ACTIVE_POWER.toString());
        // COS_PHI_AUTO shows the same label as COS_PHI.
        assertEquals(COS_PHI.toString(), COS_PHI_AUTO.toString());
        for (CategoryType type : values()) {
            assertTrue(!type.toString().isEmpty());
        }
    }

    @Test
    void eachCategoryMatchesItsOwnValuesOnly() {
        value(Power.Active, ACTIVE_POWER);
        value(Power.Activefund, ACTIVE_POWER);
        value(Energy.ApparentEnergy, APPARENT_ENERGY);
        value(Power.Apparent, APPARENT_POWER);
        value(Power.Apparentfund, APPARENT_POWER);
        // Both cos phi kinds are also accepted by COS_PHI_AUTO.
        value(PowerRelated.CosPhi, COS_PHI, COS_PHI_AUTO);
        value(PowerRelated.CosPhi_IND_CAP, COS_PHI_IND_CAP, COS_PHI_AUTO);
        value(Frequency.Frequency, FREQUENCY);
        value(Current.Effective, I_EFFECTIVE);
        // EnumSet.range includes both end constants and every Current constant declared between
        // them.
        for (Current rcm : EnumSet.range(Current.TotalFailureCurrentACDC20kHzTypeBplus, Current.EffectiveCurrentDC)) {
            value(rcm, I_RCM20AB);
        }
        value(Power.Reactive, REACTIVE_POWER);
        value(Power.Reactivefund, REACTIVE_POWER);
        value(ThreePhase.Dir_Drehfeld, ROTATINGFIELD);
        value(Voltage.Effective, U_EFFECTIVE);
        value(Voltage.Rcf, U_RCF);
        category("active-energy", ACTIVE_ENERGY);
        category("reactive-energy", REACTIVE_ENERGY);
        // A DigitalIn category counts as both active and reactive energy, and DeviceDefined as
        // consumption.
        category("DigitalIn", ACTIVE_ENERGY, REACTIVE_ENERGY);
        category("consumption", CONSUMPTION);
        category("DeviceDefined", CONSUMPTION);

        m_Cases.forEach((tag, own) -> {
            for (CategoryType type : values()) {
                // ALL accepts every tag; any other type must accept a tag exactly when it is
                // listed for that tag, and the message names the pair on failure.
                assertEquals(type == ALL || own.contains(type), type.getCategoryType().test(tag), type + " " + tag);
            }
        });
    }
}
