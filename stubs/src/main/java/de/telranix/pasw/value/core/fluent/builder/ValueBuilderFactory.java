// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.builder;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.builder.IValueBuilder;
import de.telranix.pasw.value.core.api.builder.IValueBuilderFactory;

/**
 * Registered in the default Lookup; rebuilds values made by ValueBuilder.
 */
public class ValueBuilderFactory implements IValueBuilderFactory {

    @Override
    public IValueBuilder of(IValue value) {
        Value source = (Value) value;
        return new ValueBuilder(source.getKind(), source.getTags());
    }
}
