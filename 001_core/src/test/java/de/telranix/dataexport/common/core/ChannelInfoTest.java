/*
 * Checks ChannelInfo's name, typed tag and N-channel flag for a channel built from an index and a
 * type.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;

import org.junit.jupiter.api.Test;

class ChannelInfoTest {

    @Test
    void nameComesFromTheRegisteredFormatter() {
        ChannelInfo channel = new ChannelInfo(3, Type.Input);
        // The tag must equal one built separately with the same type and index, so the comparison
        // rests on equality, not identity.
        assertEquals("Input 3", channel.getChannelName());
        assertEquals(TypeBuilder.of(Type.Input).index(3).build(), channel.getChannelIType());
        assertFalse(channel.isNChannel());
        // The two-argument constructor leaves the flag false; the three-argument form with true
        // sets it.
        assertTrue(new ChannelInfo(4, Type.MultiFunctionalInput, true).isNChannel());
    }
}
