// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.builder;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.builder.IValueBuilder;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.IValueKind;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds an immutable value of a kind; a value has at most one type.
 */
public final class ValueBuilder implements IValueBuilder {

    private final IValueKind m_Kind;
    private final Set<ITag> m_Tags;

    ValueBuilder(IValueKind kind, Collection<ITag> tags) {
        m_Kind = kind;
        m_Tags = new LinkedHashSet<>(tags);
    }

    public static IValueBuilder of(IValueKind kind) {
        return new ValueBuilder(kind, List.of());
    }

    @Override
    public IValueBuilder type(IType type) {
        remove(IType.class);
        return tagged(type);
    }

    @Override
    public IValueBuilder tagged(ITag tag) {
        m_Tags.add(tag);
        return this;
    }

    @Override
    public IValueBuilder remove(Class<?> tagType) {
        m_Tags.removeIf(tagType::isInstance);
        return this;
    }

    @Override
    public IValue build() {
        return new Value(m_Kind, m_Tags);
    }
}
