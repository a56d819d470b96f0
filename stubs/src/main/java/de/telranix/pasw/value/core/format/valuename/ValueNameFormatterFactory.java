// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.format.valuename;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Registered in the default Lookup. Names a value in words ("Current Effective"), a type with its
 * indices ("Input 3", "L1"), or both separated by a space. Every style gives the long form.
 */
public class ValueNameFormatterFactory implements IValueNameFormatterFactory {

    @Override
    public IValueNameFormatter forValue(Style style) {
        return ValueNameFormatterFactory::valueName;
    }

    @Override
    public IValueNameFormatter forType(Style style) {
        return ValueNameFormatterFactory::typeName;
    }

    @Override
    public IValueNameFormatter forValueType(Style valueStyle, Style typeStyle) {
        return tag -> Stream.of(valueName(tag), typeName(tag))
                .filter(name -> !name.isEmpty())
                .collect(Collectors.joining(" "));
    }

    private static String valueName(ITag tag) {
        return tag instanceof IValue value ? value.getName().replace('.', ' ').replace('_', ' ') : "";
    }

    private static String typeName(ITag tag) {
        ITag type = tag instanceof IValue value ? value.lookup(IType.class).orElse(null) : tag;
        if (!(type instanceof TypeBuilder.TypeTag typeTag)) {
            return "";
        }
        String indices = typeTag.indices().stream().map(String::valueOf).collect(Collectors.joining(","));
        return indices.isEmpty() ? typeTag.type().name() : typeTag.type().name() + " " + indices;
    }
}
