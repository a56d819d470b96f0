// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.value.core.fluent.builder;

import de.telranix.pasw.value.core.api.tag.ITag;

public final class TagBuilder {

    private TagBuilder() {
    }

    /**
     * Category tags are equal by name.
     */
    public static ITag category(String name) {
        return new CategoryTag(name);
    }

    public static ITag categoryDeviceDefined() {
        return category("DeviceDefined");
    }

    record CategoryTag(String name) implements ITag {
    }
}
