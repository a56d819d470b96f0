/*
 * Formats value names, types and units through project-scoped formatter services, loads a device's
 * values re-tagged with that device, and judges measure points against a time range. The instance
 * methods use the services resolved in the constructor; the static methods work only on their
 * arguments. Unit strings come from formatting a dummy number with only the postfix part visible,
 * after a scale prefix has been fixed on the format context. The measure-list helpers share the
 * half-overlap rule of isMeasurePointValid. checkForValidValueDescCachedTypes decides whether a
 * value fits a device, either through its measurement-group channels or by equality against the
 * device's value descriptions.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.configurationitems.ValuesLoaderIValue;
import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EJoinMode;
import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EValuesMode;
import de.telranix.pasw.configurationitems.spi.devicelist.valuetypelist.EValuesModeType;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.database.ValueDescription;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTagFactory;
import de.telranix.pasw.device.core.value.api.tag.ITimeBaseTag;
import de.telranix.pasw.format.core.format.api.IFloatFormat;
import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.format.core.format.api.factory.IFloatFormatFactory;
import de.telranix.pasw.format.core.format.api.specs.IPartFormatSpec;
import de.telranix.pasw.format.core.format.api.specs.IScaleSpec;
import de.telranix.pasw.format.core.format.api.specs.SiPrefix;
import de.telranix.pasw.tm.core.api.tag.ITimePeriodTag;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.builder.IValueBuilderFactory;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TagBuilder;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;
import de.telranix.pasw.value.core.fluent.relation.RelationService;
import de.telranix.pasw.value.core.format.IValueFormatContextProvider;
import de.telranix.pasw.value.core.format.valuename.IValueNameFormatterFactory;
import de.telranix.pasw.value.core.format.valuename.Style;
import de.telranix.pasw.value.core.measure.api.IMeasureList;
import de.telranix.pasw.value.core.measure.api.IMeasurePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.netbeans.api.project.Project;
import org.openide.util.Lookup;

public class ValueHelper {

    /**
     * Supplies the per-value format context that the unit, float-format and context methods adjust
     * before formatting.
     */
    private final IValueFormatContextProvider m_ValueFormatContextProv;
    /**
     * Taken from the global default Lookup, unlike the two formatter services that come from the
     * project lookup.
     */
    private final IFloatFormatFactory m_FloatFormatFac;
    private final IValueNameFormatterFactory m_ValueNameFormatterFac;
    /**
     * Source of UMG801 system and channel info, read only by checkForValidValueDescCachedTypes.
     */
    private final UMG801Infos m_Umg801Infos;

    /**
     * A NetBeans Lookup returns null when no instance is registered, so a missing service shows up
     * only later, as a NullPointerException in the first method that uses it.
     */
    public ValueHelper(final Project project) {
        m_ValueFormatContextProv = project.getLookup().lookup(IValueFormatContextProvider.class);
        m_FloatFormatFac = Lookup.getDefault().lookup(IFloatFormatFactory.class);
        m_ValueNameFormatterFac = project.getLookup().lookup(IValueNameFormatterFactory.class);
        m_Umg801Infos = new UMG801Infos(project);
    }

    /**
     * The three name methods all use the long style; getValueNameType passes it for both the value
     * part and the type part.
     */
    public String getValueName(final IValue val) {
        return this.m_ValueNameFormatterFac.forValue(Style.Long).format(val);
    }

    public String getValueType(final IValue val) {
        return this.m_ValueNameFormatterFac.forType(Style.Long).format(val);
    }

    public String getValueNameType(final IValue val) {
        return this.m_ValueNameFormatterFac.forValueType(Style.Long, Style.Long).format(val);
    }

    /**
     * Yields the unit text with the prefix chosen by useKiloOrPresetFixed, which is the single
     * allowed prefix or else kilo.
     */
    public String getValueUnit(final IValue val) {

        final IFormatContext ctx = this.m_ValueFormatContextProv.forValue(val);
        // The returned prefix is ignored; what matters is the fixed scale this call may set on
        // ctx.
        useKiloOrPresetFixed(ctx);

        // Hiding the value part and showing the postfix makes the formatter print the unit alone;
        // if the context has no IPartFormatSpec, nothing is hidden here.
        ctx.lookup(IPartFormatSpec.class)
            .ifPresent(x -> {
                x.setValuePartVisible(false);
                x.setPostfixPartVisible(true);
            });

        final IFloatFormat floatFormat = this.m_FloatFormatFac.forContext(ctx);
        // only the unit part is visible, the formatted number itself is irrelevant
        return floatFormat.format(123.45f);
    }

    /**
     * Forces the caller's prefix as the fixed scale instead of choosing one; if the context has no
     * IScaleSpec, the prefix has no effect.
     */
    public String getValueUnitWithPrefix(final IValue val, final SiPrefix prefix) {
        final IFormatContext ctx = this.m_ValueFormatContextProv.forValue(val);
        final Optional<IScaleSpec> scaleSpec = ctx.lookup(IScaleSpec.class);

        scaleSpec.ifPresent(sp -> {
            sp.setFixedScale(prefix);
        });

        ctx.lookup(IPartFormatSpec.class)
            .ifPresent(x -> {
                x.setValuePartVisible(false);
                x.setPostfixPartVisible(true);
            });

        final IFloatFormat floatFormat = this.m_FloatFormatFac.forContext(ctx);
        // only the unit part is visible, the formatted number itself is irrelevant
        return floatFormat.format(123.45f);
    }

    /**
     * Loads in HIST_ENERGY mode with value types and a UNION join over a one-element device list,
     * then rebuilds every loaded value with this device's tag so it can later be matched with
     * containsDeviceTag. The list order follows the iteration order of the loaded set.
     */
    public static List<IValue> getIValuesForDevice(final DeviceInformation deviceInformation, final Predicate<ITag> valuesFilter) {

        List<DeviceInformation> selDevices = Arrays.asList(deviceInformation);
        Set<IValue> setOfIValues = ValuesLoaderIValue.loadGeneric(selDevices,
            valuesFilter, EValuesMode.HIST_ENERGY, EValuesModeType.ValueTypes,
            EJoinMode.UNION);

        return setOfIValues.stream()
            .map(iVal -> {
                // The builder factory is looked up again for every value mapped.
                IValueBuilderFactory valBuilderFactory = Lookup.getDefault().lookup(IValueBuilderFactory.class);
                return valBuilderFactory.of(iVal).tagged(getDeviceTagById(deviceInformation.getDevice())).build();
            })
            .collect(Collectors.toList());
    }

    /**
     * Same re-tagging as getIValuesForDevice, but the values come from the device's value
     * descriptions instead of the generic loader.
     */
    public static List<IValue> getIValuesForDeviceEx(final DeviceInformation deviceInformation, final Predicate<ITag> valuesFilter) {

        List<DeviceInformation> selDevices = Arrays.asList(deviceInformation);

        Set<IValue> setOfIValues = ValuesLoaderIValue.loadValueDescriptions(selDevices, valuesFilter);

        return setOfIValues.stream()
            .map(iVal -> {
                IValueBuilderFactory valBuilderFactory = Lookup.getDefault().lookup(IValueBuilderFactory.class);
                return valBuilderFactory.of(iVal).tagged(getDeviceTagById(deviceInformation.getDevice())).build();
            })
            .collect(Collectors.toList());
    }

    /**
     * With useKilo false the context keeps whatever scale the provider gave it.
     */
    public IFloatFormat getFloatFormat(final IValue val, boolean useKilo) {

        final IFormatContext ctx = getFormatContext(val, useKilo);

        return this.m_FloatFormatFac.forContext(ctx);
    }

    /**
     * Builds the format from a context the caller has already prepared, for example one returned
     * by getFormatContext.
     */
    public IFloatFormat getFloatFormat(final IFormatContext ctx) {

        return this.m_FloatFormatFac.forContext(ctx);
    }

    /**
     * SiPrefix.NO fixes an unscaled unit, so the text carries no prefix such as kilo.
     */
    public String getValueBaseUnit(final IValue val) {
        return getValueUnitWithPrefix(val, SiPrefix.NO);
    }

    /**
     * Returns NO and leaves ctx unchanged when there is no scale spec; returns the only prefix,
     * again without changing ctx, when the scale range holds exactly one; otherwise, which
     * includes an empty range, it fixes KILO on the spec and returns KILO.
     */
    public static SiPrefix useKiloOrPresetFixed(final IFormatContext ctx) {
        final Optional<IScaleSpec> scaleSpec = ctx.lookup(IScaleSpec.class);
        if (!scaleSpec.isPresent()) {
            return SiPrefix.NO;
        }
        final IScaleSpec scSpec = scaleSpec.get();
        final EnumSet<SiPrefix> scaleRange = scSpec.getScaleRange();
        final int size = scaleRange.size();
        if (size == 1) {
            // An EnumSet has no index access, so its single element is copied into a list to read
            // it.
            final List<SiPrefix> prefix = new ArrayList<>(1);
            scaleRange.forEach(t -> {
                prefix.add(t);
            });
            return prefix.get(0);
        }

        scSpec.setFixedScale(SiPrefix.KILO);
        return SiPrefix.KILO;
    }

    public IFormatContext getFormatContext(final IValue val, boolean useKilo) {
        final IFormatContext ctx = this.m_ValueFormatContextProv.forValue(val);
        if (useKilo) {
            useKiloOrPresetFixed(ctx);
        }
        return ctx;
    }

    /**
     * Defaults to the kilo-or-preset scaling.
     */
    public IFormatContext getFormatContext(final IValue val) {
        return getFormatContext(val, true);
    }

    /**
     * Skips the NaN check, so a point with a NaN average can still count as valid.
     */
    public static boolean isMeasurePointValid(final IMeasurePoint measurePoint, final long startDate, final long endDate) {
        return isMeasurePointValid(measurePoint, startDate, endDate, false);
    }

    /**
     * Valid when at most half of the point's inclusive span lies outside [startDate, endDate].
     * Example: a point spanning 0..99 has total 100; against range 30..200, before is 30 and after
     * is 0, 30/100 = 0.3, so it is valid; against 60..200, before is 60, 0.6 > 0.5, so it is
     * invalid. An inverted range or an inverted point is always invalid.
     */
    public static boolean isMeasurePointValid(final IMeasurePoint measurePoint, final long startDate, final long endDate, final boolean checkNaN) {
        if (checkNaN && Double.isNaN(measurePoint.getAverage())) {
            return false;
        }

        if (startDate > endDate) {
            return false;
        }

        if (measurePoint.getStartDate() > measurePoint.getEndDate()) {
            return false;
        }

        // The +1 counts both ends as inside; once start <= end is checked, total is at least 1, so
        // the division below cannot divide by zero.
        final long total = measurePoint.getEndDate() - measurePoint.getStartDate() + 1;

        long before = 0;
        long after = 0;
        if (measurePoint.getStartDate() < startDate) {
            before = startDate - measurePoint.getStartDate();
        }

        if (measurePoint.getEndDate() > endDate) {
            after = measurePoint.getEndDate() - endDate;
        }

        // valid if at most half of the measure point lies outside the range
        return (((double) (before + after)) / total) <= 0.5d;
    }

    /**
     * Walks in list order and returns the first point whose part after startDate is at least half
     * its span (span divided as an integer). Example: a point 0..100 with startDate 40 gives 60 >=
     * 50 and is returned; with startDate 60 it gives 40 < 50 and is skipped.
     */
    public static Optional<IMeasurePoint> getFirstMeasurePoint(final IMeasureList measureList, final long startDate) {
        if (measureList.isEmpty()) {
            return Optional.empty();
        }

        for (final IMeasurePoint mp : measureList) {
            final long timeStart = mp.getEndDate() - startDate;
            final long timeMP = mp.getEndDate() - mp.getStartDate();
            if (timeStart >= (timeMP / 2)) {
                return Optional.ofNullable(mp);
            }
        }
        return Optional.empty();
    }

    /**
     * Mirror of getFirstMeasurePoint: iterates backwards from the end and returns the last point
     * whose overrun past endDate is at most half its span. Example: a point 0..100 with endDate 60
     * gives 40 <= 50 and is returned; with endDate 40 it gives 60 > 50 and is skipped.
     */
    public static Optional<IMeasurePoint> getLastMeasurePoint(final IMeasureList measureList, final long endDate) {
        if (measureList.isEmpty()) {
            return Optional.empty();
        }

        for (final ListIterator<IMeasurePoint> listIterator = measureList.listIterator(measureList.size()); listIterator.hasPrevious();) {
            final IMeasurePoint mp = listIterator.previous();
            final long timeEnd = mp.getEndDate() - endDate;
            final long timeMP = mp.getEndDate() - mp.getStartDate();
            if (timeEnd <= (timeMP / 2)) {
                return Optional.ofNullable(mp);
            }
        }

        return Optional.empty();
    }

    /**
     * Removes the invalid points from the list passed in and returns that same instance, so the
     * caller's list is changed. Invalid points are collected first so that no removal happens
     * while the list is being iterated.
     */
    public static IMeasureList getValidMeasureList(final IMeasureList measureList, final long startDate, final long endDate) {
        final List<IMeasurePoint> removeList = new ArrayList<>();
        measureList.forEach(mp -> {
            if (!isMeasurePointValid(mp, startDate, endDate)) {
                removeList.add(mp);
            }
        });

        removeList.forEach(removeMp -> measureList.remove(removeMp));
        return measureList;
    }

    /**
     * The maximum starts at 0.0, so the result is 0.0 when no point is valid or when every valid
     * maximum is zero or below; a NaN maximum never wins, because the > comparison is false for
     * it.
     */
    public static Double getValidMaxValue(final IMeasureList measureList, final long startDate, final long endDate) {
        if (measureList.isEmpty()) {
            return 0.0d;
        }

        double maxValue = 0.0d;
        for (final IMeasurePoint mp : measureList) {
            if (isMeasurePointValid(mp, startDate, endDate)) {
                if (mp.getMaximum() > maxValue) {
                    maxValue = mp.getMaximum();
                }
            }
        }
        return maxValue;
    }

    /**
     * Picks the point with the smallest minimum; if several tie, the stream's min decides which
     * one is returned.
     */
    public static IMeasurePoint getMeasurePointMin(final IMeasureList measureList) {
        if (measureList.isEmpty()) {
            return null;
        }
        final Optional<IMeasurePoint> min = measureList.stream().min((mp1, mp2) -> Double.compare(mp1.getMinimum(),mp2.getMinimum()));
        if (min.isPresent()) {
            return min.get();
        }
        return null;
    }

    /**
     * Has no empty check, but an empty list still gives null, because min on an empty stream is an
     * empty Optional.
     */
    public static IMeasurePoint getMeasurePointMinAvg(final IMeasureList measureList) {

        final Optional<IMeasurePoint> min = measureList.stream().min((mp1, mp2) -> Double.compare(mp1.getAverage(),mp2.getAverage()));
        if (min.isPresent()) {
            return min.get();
        }
        return null;
    }

    /**
     * Picks the point with the largest maximum and returns null for an empty list.
     */
    public static IMeasurePoint getMeasurePointMax(final IMeasureList measureList) {
        if (measureList.isEmpty()) {
            return null;
        }

        final Optional<IMeasurePoint> max = measureList.stream().max((mp1, mp2) -> Double.compare(mp1.getMaximum(),mp2.getMaximum()));
        if (max.isPresent()) {
            return max.get();
        }
        return null;
    }

    /**
     * An empty list gives an empty Optional and so null.
     */
    public static IMeasurePoint getMeasurePointMaxAvg(final IMeasureList measureList) {

        final Optional<IMeasurePoint> max = measureList.stream().max((mp1, mp2) -> Double.compare(mp1.getAverage(),mp2.getAverage()));
        if (max.isPresent()) {
            return max.get();
        }
        return null;
    }

    /**
     * Returns the highest average among the valid points, not a mean, with the same 0.0 floor and
     * the same NaN behaviour as getValidMaxValue.
     */
    public static Double getValidAvgValue(final IMeasureList measureList, final long startDate, final long endDate) {
        if (measureList.isEmpty()) {
            return 0.0d;
        }

        double avgValue = 0.0d;
        for (final IMeasurePoint mp : measureList) {
            if (isMeasurePointValid(mp, startDate, endDate)) {
                if (mp.getAverage() > avgValue) {
                    avgValue = mp.getAverage();
                }
            }
        }
        return avgValue;
    }

    /**
     * Each of these checks builds a hasTags predicate on every call and tests the value's tags
     * against one category or type tag.
     */
    public static boolean isEnergyValue(final IValue val) {
        Predicate<ITag> predicate = RelationService.hasTags(TagBuilder.category("consumption"));
        return predicate.test(val);
    }

    public static boolean isVoltageValue(final IValue val) {
        Predicate<ITag> predicate = RelationService.hasTags(TagBuilder.category("voltage"));
        return predicate.test(val);
    }

    public static boolean isOverallValue(final IValue val) {
        Predicate<ITag> predicate = RelationService.hasTags(TypeBuilder.of(Type.Overall).build());
        return predicate.test(val);
    }

    public static boolean isPowerValue(final IValue val) {
        Predicate<ITag> predicate = RelationService.hasTags(TagBuilder.category("power"));
        return predicate.test(val);
    }

    public static boolean isDeviceDefined(final IValue val) {
        Predicate<ITag> predicate = RelationService.hasTags(TagBuilder.category("DeviceDefined"));
        return predicate.test(val);
    }

    public static boolean containsDeviceTag(final IValue val, final IDeviceTag deviceTag) {
        Predicate<ITag> predicate = RelationService.hasTags(deviceTag);
        return predicate.test(val);
    }

    /**
     * Looks only at the presence of the tag, not at its period.
     */
    public static boolean containsTimePeriodTag(final IValue val) {
        Optional<ITimePeriodTag> tpTag = val.lookup(ITimePeriodTag.class);

        return tpTag.isPresent();
    }

    /**
     * Package-private; the device tag factory comes from the global default Lookup.
     */
    static IDeviceTag getDeviceTagById(IDevice device) {
        IDeviceTagFactory deviceTagFac = Lookup.getDefault().lookup(IDeviceTagFactory.class);
        return deviceTagFac.getInstance(device);
    }

    /**
     * Defaults to a value without a time base.
     */
    public boolean checkForValidValueDescCachedTypes(DeviceInformation info, IValue value) {
        return checkForValidValueDescCachedTypes(info, value, false);
    }

    /**
     * When there is no time base, the value is neither an overall nor a voltage value, and the
     * device has measurement groups, the answer comes from the channel layout: digital inputs 1 to
     * 4 always pass; with a single measurement group, any of the first four channel types passes;
     * otherwise only SUM13, SUM13ARTH or the fourth channel's type passes. In every other case the
     * value is compared with the device's value descriptions.
     */
    public boolean checkForValidValueDescCachedTypes(DeviceInformation info, IValue value, final boolean valueWithTimebase) {
        if (!valueWithTimebase && !isOverallValue(value) && DeviceHelper.hasDeviceMeasurementGroups(info) && !isVoltageValue(value)) {
            Predicate<ITag> digitalInput1 = RelationService.hasTags(TypeBuilder.of(Type.DigitalIn).index(1).build());
            Predicate<ITag> digitalInput2 = RelationService.hasTags(TypeBuilder.of(Type.DigitalIn).index(2).build());
            Predicate<ITag> digitalInput3 = RelationService.hasTags(TypeBuilder.of(Type.DigitalIn).index(3).build());
            Predicate<ITag> digitalInput4 = RelationService.hasTags(TypeBuilder.of(Type.DigitalIn).index(4).build());
            if (digitalInput1.test(value) || digitalInput2.test(value) || digitalInput3.test(value) || digitalInput4.test(value)) {
                return true;
            }

            Predicate<ITag> sum13 = RelationService.hasTags(TypeBuilder.of(Type.SUM13).build());
            Predicate<ITag> sum13arth = RelationService.hasTags(TypeBuilder.of(Type.SUM13ARTH).build());

            // The channel list must hold at least four entries, because get(3) is read before the
            // group check.
            final UMG801InfoDataHolder umg801SystemInfo = m_Umg801Infos.getUMG801SystemInfo(info);

            Predicate<ITag> channel1 = RelationService.hasTags(umg801SystemInfo.getChannels().get(0).getChannelIType());
            Predicate<ITag> channel2 = RelationService.hasTags(umg801SystemInfo.getChannels().get(1).getChannelIType());
            Predicate<ITag> channel3 = RelationService.hasTags(umg801SystemInfo.getChannels().get(2).getChannelIType());
            Predicate<ITag> channel4 = RelationService.hasTags(umg801SystemInfo.getChannels().get(3).getChannelIType());
            if (umg801SystemInfo.isSingleMeasurementGroup()) {
                return channel1.test(value) || channel2.test(value) || channel3.test(value) || channel4.test(value);
            } else {
                return sum13.test(value) || sum13arth.test(value) || channel4.test(value);
            }
        } else {
            // Drops the time period tag so that a value that differs from a described one only by
            // that tag still compares equal.
            IValue cleanValue = (containsTimePeriodTag(value) ? Lookup.getDefault().lookup(IValueBuilderFactory.class).of(value).remove(ITimePeriodTag.class).build() : value);
            if (valueWithTimebase) {
                // With a time base, the descriptions are loaded again through
                // getIValuesForDeviceEx on every call instead of being read from the cache.
                List<IValue> vDescCache = getIValuesForDeviceEx(info, null);
                return vDescCache.stream()
                    .anyMatch(iValue -> iValue.equals(cleanValue));
            } else {
                // Without a time base, the check uses the device's cached value descriptions.
                List<ValueDescription> vDescCache = info.getValueDescCache().getValueDescriptions();
                return vDescCache.stream()
                    .map(vd -> vd.getValue())
                    .anyMatch(iValue -> iValue.equals(cleanValue));
            }
        }
    }

    /**
     * Optional.get throws NoSuchElementException when the value has no time base tag; the time
     * base is multiplied by 1000 in int arithmetic before being widened to long.
     */
    private long getTimeBaseFromIValue(IValue value) {

        Optional<ITimeBaseTag> tbTag = value.lookup(ITimeBaseTag.class);
        final int timeBase = tbTag.get().getTimeBase();
        return timeBase * 1000;
    }

}
