// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.relation;

import de.telranix.pasw.value.core.api.tag.ITag;
import de.telranix.pasw.value.core.fluent.builder.Value;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class RelationService {

    private RelationService() {
    }

    /**
     * True for a tested value that carries every given tag. A tag that is not a value carries only
     * itself.
     */
    public static Predicate<ITag> hasTags(ITag... tags) {
        List<ITag> wanted = List.of(tags);
        return tested -> carriedTags(tested).containsAll(wanted);
    }

    private static Collection<ITag> carriedTags(ITag tag) {
        return tag instanceof Value value ? value.getTags() : List.of(tag);
    }
}
