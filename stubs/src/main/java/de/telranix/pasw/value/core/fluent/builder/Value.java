// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.builder;

import de.telranix.pasw.value.core.api.IValue;
import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.common.values.IValueKind;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A value as ValueBuilder makes it. Its name is the kind and constant, e.g. "Current.Effective";
 * its type is one of its tags.
 */
public final class Value implements IValue {

    private final IValueKind m_Kind;
    private final Set<ITag> m_Tags;

    Value(IValueKind kind, Set<ITag> tags) {
        m_Kind = kind;
        m_Tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public IValueKind getKind() {
        return m_Kind;
    }

    public Set<ITag> getTags() {
        return m_Tags;
    }

    @Override
    public String getName() {
        return m_Kind.getClass().getSimpleName() + "." + m_Kind.name();
    }

    @Override
    public <T> Optional<T> lookup(Class<T> tagType) {
        return m_Tags.stream().filter(tagType::isInstance).map(tagType::cast).findFirst();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Value value && getName().equals(value.getName()) && m_Tags.equals(value.m_Tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), m_Tags);
    }

    @Override
    public String toString() {
        return getName() + m_Tags;
    }
}
