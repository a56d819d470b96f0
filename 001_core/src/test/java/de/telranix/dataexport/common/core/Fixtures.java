/*
 * Static factories for Mockito-mocked NetBeans projects and devices whose lookups hold fixed
 * content, plus an ISO-instant to epoch-milliseconds converter shared by the tests in this
 * package.
 */
package de.telranix.dataexport.common.core;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.IDevice;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.project.Project;
import org.openide.util.lookup.Lookups;

/**
 * Builds the host objects that callers hand in: projects and devices.
 */
final class Fixtures {

    /**
     * Private so the class is never instantiated.
     */
    private Fixtures() {
    }

    static long millis(String instant) {
        // The instant string must carry its zone, as with a trailing Z, so the result does not
        // depend on the default time zone.
        return Instant.parse(instant).toEpochMilli();
    }

    static Project project(Object... lookupContent) {
        Project project = mock(Project.class);
        // Lookups.fixed gives an unchangeable lookup; calling with no arguments makes it empty.
        when(project.getLookup()).thenReturn(Lookups.fixed(lookupContent));
        return project;
    }

    /**
     * A mocked device whose lookup holds its information and the extras.
     */
    static DeviceInformation device(int id, String type, Object... lookupExtras) {
        IDevice device = mock(IDevice.class);
        // The device name is "Dev" plus the id, which tests match as "Dev5".
        DeviceInformation info = new DeviceInformation(id, "Dev" + id, type, device);
        List<Object> content = new ArrayList<>(List.of(lookupExtras));
        // The information is added after the extras, so the lookup holds it whatever extras are
        // given.
        content.add(info);
        when(device.getLookup()).thenReturn(Lookups.fixed(content.toArray()));
        return info;
    }
}
