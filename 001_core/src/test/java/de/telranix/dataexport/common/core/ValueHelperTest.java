/*
 * Exercises ValueHelper on the project of a Umg801Tree. It covers names, units and formats from
 * the project's formatting services, the device tag that values of a device carry, the choice and
 * statistics of measure points in small hand-made lists, category predicates, and
 * checkForValidValueDescCachedTypes through both the channel list and the description cache. The
 * locale is set to US once for all tests, so the expected texts use a dot for decimals. Each test
 * builds its own tree and helper, so descriptions added to a group's cache don't leak into other
 * tests.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.database.ValueDescription;
import de.telranix.pasw.device.core.value.api.tag.IDeviceTag;
import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.format.core.format.api.specs.SiPrefix;
import de.telranix.pasw.tm.core.api.tag.ITimePeriodTag;
import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.builder.IValueBuilderFactory;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.common.values.Current;
import de.telranix.pasw.value.core.common.values.Power;
import de.telranix.pasw.value.core.common.values.PowerRelated;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.common.values.Voltage;
import de.telranix.pasw.value.core.fluent.builder.TagBuilder;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;
import de.telranix.pasw.value.core.fluent.builder.ValueBuilder;
import de.telranix.pasw.value.core.fluent.relation.RelationService;
import de.telranix.pasw.value.core.measure.api.IMeasureList;
import de.telranix.pasw.value.core.measure.api.IMeasurePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

class ValueHelperTest {

    /**
     * The record components are named like getters, so the record's generated accessors are the
     * IMeasurePoint methods.
     */
    record Point(long getStartDate, long getEndDate, double getMinimum, double getMaximum, double getAverage)
            implements IMeasurePoint {
    }

    /**
     * Points is a mutable list, because getValidMeasureList is seen to drop entries from the very
     * list it is given.
     */
    static class Points extends ArrayList<IMeasurePoint> implements IMeasureList {

        Points(IMeasurePoint... points) {
            super(List.of(points));
        }
    }

    private static final IValue ACTIVE_L1 = ValueBuilder.of(Power.Active).type(TypeBuilder.of(Type.L1).build()).build();
    private static final IValue VOLTAGE = ValueBuilder.of(Voltage.Effective).tagged(TagBuilder.category("voltage")).build();
    /**
     * P1 spans 0 to 100 (min 1, max 8, avg 5), P2 spans 100 to 200 (min 3, max 20, avg 7) and P3
     * spans 200 to 300 (min -2, max 9, avg 6).
     */
    private static final Point P1 = new Point(0, 100, 1, 8, 5);
    private static final Point P2 = new Point(100, 200, 3, 20, 7);
    private static final Point P3 = new Point(200, 300, -2, 9, 6);

    private final Umg801Tree m_Tree = new Umg801Tree();
    private final ValueHelper m_Helper = new ValueHelper(m_Tree.project());

    ValueHelperTest() throws Exception {
    }

    @BeforeAll
    static void englishNumbers() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Builds an effective current of the given type, where an index is optional; for example
     * current(Type.Input, 1) is input 1.
     */
    private static IValue current(Type type, int... index) {
        return ValueBuilder.of(Current.Effective).type(TypeBuilder.of(type).index(index).build()).build();
    }

    /**
     * Copies the value through the builder factory found in the default Lookup and adds one tag to
     * it.
     */
    private static IValue tagged(IValue value, ITag tag) {
        return Lookup.getDefault().lookup(IValueBuilderFactory.class).of(value).tagged(tag).build();
    }

    @Test
    void namesUnitsAndFormats() {
        assertEquals("Power Active", m_Helper.getValueName(ACTIVE_L1));
        assertEquals("L1", m_Helper.getValueType(ACTIVE_L1));
        assertEquals("Power Active L1", m_Helper.getValueNameType(ACTIVE_L1));
        assertEquals("kW", m_Helper.getValueUnit(ACTIVE_L1));
        assertEquals("W", m_Helper.getValueBaseUnit(ACTIVE_L1));
        assertEquals("kW", m_Helper.getValueUnitWithPrefix(ACTIVE_L1, SiPrefix.KILO));
        // With the prefix on, 1234.5 W is shown as 1.23 kW, with two decimals. Without it, the
        // same number stays in the base unit as 1234.50 W.
        assertEquals("1.23 kW", m_Helper.getFloatFormat(ACTIVE_L1, true).format(1234.5f));
        assertEquals("1234.50 W", m_Helper.getFloatFormat(ACTIVE_L1, false).format(1234.5f));
        assertEquals("1.23 kW", m_Helper.getFloatFormat(m_Helper.getFormatContext(ACTIVE_L1)).format(1234.5f));
    }

    @Test
    void aPresetSinglePrefixIsNotReplacedByKilo() {
        // CosPhi has no unit, so neither the value's context nor a bare mocked context leads to a
        // kilo prefix.
        IValue cosPhi = ValueBuilder.of(PowerRelated.CosPhi).build();
        IFormatContext context = m_Helper.getFormatContext(cosPhi);
        assertEquals(SiPrefix.NO, ValueHelper.useKiloOrPresetFixed(context));
        assertEquals("0.95", m_Helper.getFloatFormat(context).format(0.95f));
        assertEquals("", m_Helper.getValueUnit(cosPhi));
        assertEquals(SiPrefix.NO, ValueHelper.useKiloOrPresetFixed(mock(IFormatContext.class)));
    }

    @Test
    void valuesOfADeviceCarryItsDeviceTag() {
        DeviceInformation info = m_Tree.group1;
        IValue current = current(Type.Input, 1);
        // The test adds two descriptions to group 1's cache, one for input 1 and one for the
        // voltage.
        info.getValueDescCache().getValueDescriptions().add(new ValueDescription(current));
        info.getValueDescCache().getValueDescriptions().add(new ValueDescription(VOLTAGE));
        IDeviceTag tag = ValueHelper.getDeviceTagById(info.getDevice());

        // Only the voltage passes the category filter. It comes back carrying group 1's device
        // tag, which the constant it was built from lacks.
        List<IValue> voltages = ValueHelper.getIValuesForDevice(info, RelationService.hasTags(TagBuilder.category("voltage")));
        assertEquals(List.of(tagged(VOLTAGE, tag)), voltages);
        assertTrue(ValueHelper.containsDeviceTag(voltages.get(0), tag));
        assertFalse(ValueHelper.containsDeviceTag(VOLTAGE, tag));
        // A null filter returns both cached values.
        assertEquals(2, ValueHelper.getIValuesForDeviceEx(info, null).size());
    }

    @Test
    void measurePointValidity() {
        assertTrue(ValueHelper.isMeasurePointValid(P2, 100, 200));
        // A range whose start lies after its end is never valid, and neither is a point that ends
        // before it starts.
        assertFalse(ValueHelper.isMeasurePointValid(P2, 200, 100));
        assertFalse(ValueHelper.isMeasurePointValid(new Point(200, 100, 0, 0, 0), 0, 300));
        // A point that ends at 199 still counts from range start 150, but no longer from 151.
        assertTrue(ValueHelper.isMeasurePointValid(new Point(100, 199, 0, 0, 0), 150, 300));
        assertFalse(ValueHelper.isMeasurePointValid(new Point(100, 199, 0, 0, 0), 151, 300));
        Point notANumber = new Point(100, 200, 0, 0, Double.NaN);
        assertTrue(ValueHelper.isMeasurePointValid(notANumber, 100, 200));
        // A NaN average is accepted unless the extra flag is true.
        assertFalse(ValueHelper.isMeasurePointValid(notANumber, 100, 200, true));
    }

    @Test
    void firstLastValidAndExtremePoints() {
        Points points = new Points(P1, P2, P3);
        // Starting at 40 yields P1, starting at 60 yields P2, and starting past every point yields
        // nothing.
        assertEquals(Optional.of(P1), ValueHelper.getFirstMeasurePoint(points, 40));
        assertEquals(Optional.of(P2), ValueHelper.getFirstMeasurePoint(points, 60));
        assertEquals(Optional.empty(), ValueHelper.getFirstMeasurePoint(points, 400));
        // Going back from 250 yields P3 and from 240 yields P2. Before every point the result is
        // empty.
        assertEquals(Optional.of(P3), ValueHelper.getLastMeasurePoint(points, 250));
        assertEquals(Optional.of(P2), ValueHelper.getLastMeasurePoint(points, 240));
        assertEquals(Optional.empty(), ValueHelper.getLastMeasurePoint(points, -100));

        // In the range 0 to 199 the maximum is P2's 20. The average is 7.0, which is P2's own
        // average and not the mean of P1 and P2, 6.0.
        assertEquals(20.0, ValueHelper.getValidMaxValue(points, 0, 199));
        assertEquals(7.0, ValueHelper.getValidAvgValue(points, 0, 199));
        // The minimum is P3 by its -2 minimum, the maximum is P2 by its 20, the lowest average is
        // P1 (5) and the highest average is P2 (7).
        assertSame(P3, ValueHelper.getMeasurePointMin(points));
        assertSame(P2, ValueHelper.getMeasurePointMax(points));
        assertSame(P1, ValueHelper.getMeasurePointMinAvg(points));
        assertSame(P2, ValueHelper.getMeasurePointMaxAvg(points));
        // The same list instance comes back, with P3 removed from it for lying outside 0 to 199.
        assertSame(points, ValueHelper.getValidMeasureList(points, 0, 199));
        assertEquals(List.of(P1, P2), points);

        // On an empty list the Optional results are empty, the aggregates are 0.0 and the point
        // lookups return null.
        Points empty = new Points();
        assertEquals(Optional.empty(), ValueHelper.getFirstMeasurePoint(empty, 0));
        assertEquals(Optional.empty(), ValueHelper.getLastMeasurePoint(empty, 0));
        assertEquals(0.0, ValueHelper.getValidMaxValue(empty, 0, 1));
        assertEquals(0.0, ValueHelper.getValidAvgValue(empty, 0, 1));
        assertNull(ValueHelper.getMeasurePointMin(empty));
        assertNull(ValueHelper.getMeasurePointMax(empty));
        assertNull(ValueHelper.getMeasurePointMinAvg(empty));
        assertNull(ValueHelper.getMeasurePointMaxAvg(empty));
    }

    @Test
    void categoryChecks() {
        assertTrue(ValueHelper.isVoltageValue(VOLTAGE));
        assertFalse(ValueHelper.isVoltageValue(ACTIVE_L1));
        assertTrue(ValueHelper.isOverallValue(current(Type.Overall)));
        assertFalse(ValueHelper.isOverallValue(ACTIVE_L1));
        // Each category matches exactly one of the three predicates, which the three booleans
        // compare position by position.
        for (String category : List.of("consumption", "power", "DeviceDefined")) {
            IValue value = ValueBuilder.of(Power.Active).tagged(TagBuilder.category(category)).build();
            assertEquals(List.of(category.equals("consumption"), category.equals("power"),
                    category.equals("DeviceDefined")), List.of(ValueHelper.isEnergyValue(value),
                    ValueHelper.isPowerValue(value), ValueHelper.isDeviceDefined(value)));
        }
        // Any ITimePeriodTag counts, even an empty anonymous one.
        assertTrue(ValueHelper.containsTimePeriodTag(tagged(VOLTAGE, new ITimePeriodTag() {
        })));
        assertFalse(ValueHelper.containsTimePeriodTag(VOLTAGE));
    }

    @Test
    void validDescriptionOnTheChannelBranch() {
        // In group 1, DigitalIn 2, SUM13, SUM13ARTH and input 4, the N channel, are accepted, but
        // input 1 is not.
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group1, current(Type.DigitalIn, 2)));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group1, current(Type.SUM13)));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group1, current(Type.SUM13ARTH)));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group1, current(Type.Input, 4)));
        assertFalse(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group1, current(Type.Input, 1)));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group2, current(Type.Input, 6)));
        // In the single-measurement group 2, SUM13 is refused.
        assertFalse(m_Helper.checkForValidValueDescCachedTypes(m_Tree.group2, current(Type.SUM13)));
    }

    @Test
    void validDescriptionOnTheCacheBranch() {
        DeviceInformation info = m_Tree.group1;
        IValue overall = current(Type.Overall);
        // This time the cache gets the voltage and an overall current, so the checks below go
        // through the descriptions.
        info.getValueDescCache().getValueDescriptions().add(new ValueDescription(VOLTAGE));
        info.getValueDescCache().getValueDescriptions().add(new ValueDescription(overall));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(info, VOLTAGE));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(info, tagged(VOLTAGE, new ITimePeriodTag() {
        })));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(info, overall));
        // An Overall current with index 1 does not match the cached Overall current, which has no
        // index.
        assertFalse(m_Helper.checkForValidValueDescCachedTypes(info, current(Type.Overall, 1)));

        IDeviceTag tag = ValueHelper.getDeviceTagById(info.getDevice());
        // With the third argument true, the voltage is accepted only as the copy tagged with the
        // group's device tag.
        assertFalse(m_Helper.checkForValidValueDescCachedTypes(info, VOLTAGE, true));
        assertTrue(m_Helper.checkForValidValueDescCachedTypes(info, tagged(VOLTAGE, tag), true));
    }
}
