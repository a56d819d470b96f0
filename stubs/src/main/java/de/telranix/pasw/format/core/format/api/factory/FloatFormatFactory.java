// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api.factory;

import de.telranix.pasw.format.core.format.api.IFloatFormat;
import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.format.core.format.api.specs.SiPrefix;
import de.telranix.pasw.value.core.format.ValueFormatContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered in the default Lookup. Formats a number as "value prefix+unit": the value divided by
 * the fixed prefix (none: NO) with the context's fraction digits in the default locale, each part
 * only when visible and not empty. For example 1234.5 W with KILO fixed gives "1.23 kW".
 */
public class FloatFormatFactory implements IFloatFormatFactory {

    @Override
    public IFloatFormat forContext(IFormatContext context) {
        ValueFormatContext ctx = context.lookup(ValueFormatContext.class).orElseThrow();
        return value -> {
            SiPrefix prefix = ctx.getFixedScale() == null ? SiPrefix.NO : ctx.getFixedScale();
            List<String> parts = new ArrayList<>();
            if (ctx.isValuePartVisible()) {
                parts.add(String.format(Locale.getDefault(), "%." + ctx.getMinimumFractionDigits() + "f",
                        value / prefix.getFactor()));
            }
            String postfix = prefix.getSymbol() + ctx.getUnit();
            if (ctx.isPostfixPartVisible() && !postfix.isEmpty()) {
                parts.add(postfix);
            }
            return String.join(" ", parts);
        };
    }
}
