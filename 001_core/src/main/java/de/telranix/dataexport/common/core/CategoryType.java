/*
 * Defines the categories of export values; each one pairs a lazily built tag predicate with a
 * label supplier from Bundle. Callers get the filter through getCategoryType(), which runs the
 * stored supplier, so every call builds a new predicate. toString() runs the label supplier each
 * time it is called. Most categories match value tags by name through iValuePredicate. The energy
 * and consumption categories instead match category tags through RelationService.
 */
package de.telranix.dataexport.common.core;

import com.google.common.base.Objects;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.common.values.Current;
import de.telranix.pasw.value.core.common.values.Energy;
import de.telranix.pasw.value.core.common.values.Frequency;
import de.telranix.pasw.value.core.common.values.Power;
import de.telranix.pasw.value.core.common.values.PowerRelated;
import de.telranix.pasw.value.core.common.values.ThreePhase;
import de.telranix.pasw.value.core.common.values.Voltage;
import de.telranix.pasw.value.core.fluent.builder.TagBuilder;
import de.telranix.pasw.value.core.fluent.builder.ValueBuilder;
import de.telranix.pasw.value.core.fluent.relation.RelationService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public enum CategoryType {
    /**
     * ALL accepts every tag, including null and tags that are not values.
     */
    ALL(() -> p -> true, Bundle::CategoryType_All),
    /**
     * Energy categories match by category tag, not by value name. Both ACTIVE_ENERGY and
     * REACTIVE_ENERGY also accept tags in the DigitalIn category, so such a tag falls into both
     * categories.
     */
    ACTIVE_ENERGY(() -> resolveToPredicate("active-energy")
        .or(resolveToPredicate("DigitalIn")), Bundle::CategoryType_ActiveEnergy),
    /**
     * Both listed power values match, the total one and the fund one; the other power categories
     * follow the same pattern.
     */
    ACTIVE_POWER(() -> iValuePredicate(
        ValueBuilder.of(Power.Active).build(),
        ValueBuilder.of(Power.Activefund).build()
    ), Bundle::CategoryType_ActivePower),
    APPARENT_ENERGY(() -> iValuePredicate(
        ValueBuilder.of(Energy.ApparentEnergy).build()
    ), Bundle::CategoryType_ApparentEnergy),
    APPARENT_POWER(() -> iValuePredicate(
        ValueBuilder.of(Power.Apparent).build(),
        ValueBuilder.of(Power.Apparentfund).build()
    ), Bundle::CategoryType_ApparentPower),
    COS_PHI(() -> iValuePredicate(
        ValueBuilder.of(PowerRelated.CosPhi).build()
    ), Bundle::CategoryType_CosPhi),
    COS_PHI_IND_CAP(() -> iValuePredicate(
        ValueBuilder.of(PowerRelated.CosPhi_IND_CAP).build()
    ), Bundle::CategoryType_CosPhiIndCap),
    /**
     * COS_PHI_AUTO accepts either cos-phi value and reuses the COS_PHI label, so the two
     * categories show the same text in toString().
     */
    COS_PHI_AUTO(() -> iValuePredicate(
        ValueBuilder.of(PowerRelated.CosPhi).build(),
        ValueBuilder.of(PowerRelated.CosPhi_IND_CAP).build()
    ), Bundle::CategoryType_CosPhi),
    /**
     * Matches a tag that carries either the device-defined category or the consumption category.
     */
    CONSUMPTION(() -> RelationService.hasTags(new ITag[]{TagBuilder.categoryDeviceDefined()})
        .or(RelationService.hasTags(new ITag[]{TagBuilder.category("consumption")})), Bundle::CategoryType_Consumption),
    FREQUENCY(() -> iValuePredicate(
        ValueBuilder.of(Frequency.Frequency).build(),
        ValueBuilder.of(Frequency.Norm).build()
    ), Bundle::CategoryType_Frequency),
    I_EFFECTIVE(() -> iValuePredicate(
        ValueBuilder.of(Current.Effective).build()
    ), Bundle::CategoryType_Current),
    /**
     * Any one of the six listed current values is enough for a match.
     */
    I_RCM20AB(() -> iValuePredicate(
        ValueBuilder.of(Current.TotalFailureCurrentACDC20kHzTypeBplus).build(),
        ValueBuilder.of(Current.TotalFailureCurrentACDC2kHzTypeB).build(),
        ValueBuilder.of(Current.EffectiveCurrentAC2kHzTypeA).build(),
        ValueBuilder.of(Current.EffectiveCurrentAC20kHz).build(),
        ValueBuilder.of(Current.EffectiveCurrentAC50Hz).build(),
        ValueBuilder.of(Current.EffectiveCurrentDC).build()
    ), Bundle::CategoryType_CurrentRcm20AB),
    REACTIVE_ENERGY(() -> resolveToPredicate("reactive-energy")
        .or(resolveToPredicate("DigitalIn")), Bundle::CategoryType_ReactiveEnergy),
    REACTIVE_POWER(() -> iValuePredicate(
        ValueBuilder.of(Power.Reactive).build(),
        ValueBuilder.of(Power.Reactivefund).build()
    ), Bundle::CategoryType_ReactivePower),
    ROTATINGFIELD(() -> iValuePredicate(
        ValueBuilder.of(ThreePhase.Dir_Drehfeld).build()
    ), Bundle::CategoryType_RotatingField),
    U_EFFECTIVE(() -> iValuePredicate(
        ValueBuilder.of(Voltage.Effective).build()
    ), Bundle::CategoryType_Voltage),
    U_RCF(() -> iValuePredicate(
        ValueBuilder.of(Voltage.Rcf).build()
    ), Bundle::CategoryType_VoltageRcf),;

    /**
     * Invoked again by each getCategoryType() call, so the resulting predicate is not cached
     * between calls.
     */
    private final Supplier<Predicate<ITag>> m_SupplierFromPredicate;

    private final Supplier<String> m_Label;

    /**
     * constructs an ITag predicate that returns true if the Itag is of type iValue and its name is part of basicNames
     *
     * @param basicNames IValue object to have names to compare with for predicate
     * @return predicate matching IValue tags whose name equals one of the given names
     */
    private static Predicate<ITag> iValuePredicate(IValue ... basicNames) {
        // The lambda captures this list, so the set of names is fixed once the predicate has been
        // built.
        final List<IValue> list = Arrays.asList(basicNames);
        return t -> {
            if (t instanceof IValue) {
                // Only names are compared, so an IValue matches any listed value with the same
                // name. Objects.equal is null-safe, which means two null names count as equal.
                return list.stream().anyMatch(bName -> Objects.equal(((IValue) t).getName(), bName.getName()));
            }
            // A tag that is not an IValue, or a null tag, never matches, because instanceof is
            // false for both.
            return false;
        };
    }

    private CategoryType(Supplier<Predicate<ITag>> predicateSuppl, Supplier<String> label) {
        this.m_SupplierFromPredicate = predicateSuppl;
        this.m_Label = label;
    }

    @Override
    public String toString() {
        return this.m_Label.get();
    }

    /**
     * @return the predicate supplied for this category
     */
    public Predicate<ITag> getCategoryType() {
        return m_SupplierFromPredicate.get();
    }

    private static Predicate<ITag> resolveToPredicate(String tagString) {
        // Wraps one category tag, built from the string, in a has-tags predicate.
        return RelationService.hasTags(new ITag[]{TagBuilder.category(tagString)});
    }
}
