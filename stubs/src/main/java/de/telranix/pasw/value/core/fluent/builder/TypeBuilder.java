// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.builder;

import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a type tag; types are equal by type and indices, so L1 with index 1 is not plain L1.
 */
public final class TypeBuilder {

    private final Type m_Type;
    private final List<Integer> m_Indices = new ArrayList<>();

    private TypeBuilder(Type type) {
        m_Type = type;
    }

    public static TypeBuilder of(Type type) {
        return new TypeBuilder(type);
    }

    public TypeBuilder index(int... indices) {
        for (int index : indices) {
            m_Indices.add(index);
        }
        return this;
    }

    public IType build() {
        return new TypeTag(m_Type, List.copyOf(m_Indices));
    }

    public record TypeTag(Type type, List<Integer> indices) implements IType {
    }
}
