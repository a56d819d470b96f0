/*
 * Checks which edition, licence id, validity and trial flag LicenseInfo reports, either from a
 * LicenseInfoRequestor or from the licence manager in the project's lookup, and that another
 * branding yields empty strings. describe joins the four values with "|" so one string comparison
 * covers them all.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.telranix.pasw.premo.spi.IProjectPremoManager;
import de.telranix.pasw.scripting.gridvis.script.requestor.base.LicenseInfoRequestor;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseInfoTest {

    /**
     * A host requestor that reports a licence, as only a test may.
     */
    static class Licensed extends LicenseInfoRequestor {

        /**
         * Both fields are fixed at construction and only returned.
         */
        private final String m_Id;
        private final String m_Edition;

        Licensed(String id, String edition) {
            m_Id = id;
            m_Edition = edition;
        }

        @Override
        public String getLicenseID() {
            return m_Id;
        }

        @Override
        public String getEdition() {
            return m_Edition;
        }

        @Override
        public Instant getValidUntil() {
            // A fixed validity instant, which the UTC default makes print at the same hour on
            // every machine.
            return Instant.parse("2027-06-30T12:00:00Z");
        }
    }

    @BeforeAll
    static void fixZone() {
        // Validity times are formatted in the default zone; the setting is JVM-wide and stays
        // after this class.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static String describe(LicenseInfo info) {
        return info.getEdition() + "|" + info.getLicensID() + "|" + info.getValidUntil() + "|" + info.isTrial();
    }

    private static IProjectPremoManager premo(boolean trial) {
        // Deep stubs let chained calls such as getProjectLicenseInformationObject().licenseInfo()
        // be stubbed without mocking each step.
        IProjectPremoManager premo = mock(IProjectPremoManager.class, RETURNS_DEEP_STUBS);
        when(premo.isTrial()).thenReturn(trial);
        when(premo.getEdition().getDisplayName()).thenReturn("Ultimate");
        when(premo.getProjectLicenseInformationObject().licenseInfo().shortId()).thenReturn(1234L);
        when(premo.getProjectLicenseInformationObject().licenseInfo().expirationTimeUTC())
                .thenReturn(Instant.parse("2027-01-31T08:15:00Z").toEpochMilli());
        return premo;
    }

    @Test
    void theStandInRequestorKnowsNoLicence() {
        // A plain requestor gives empty edition and id and epoch zero formatted as day.month.year
        // hours:minutes; in the second case the requestor's values pass through.
        assertEquals("||01.01.1970 00:00|false", describe(new LicenseInfo(project(), new LicenseInfoRequestor())));
        assertEquals("Professional|4711|30.06.2027 12:00|false",
                describe(new LicenseInfo(project(), new Licensed("4711", "Professional"))));
    }

    @Test
    void projectLicenceWithAndWithoutTrial() {
        // With the manager in the lookup and licence id -1, the values come from the manager:
        // short id 1234 is zero-padded to six digits in groups of three, and the trial state
        // appends " (Trial)" to the edition.
        LicenseInfo trial = new LicenseInfo(project(premo(true)), new Licensed("-1", "ultimate"));
        assertEquals("Ultimate (Trial)|001 234|31.01.2027 08:15|true", describe(trial));
        assertTrue(trial.isTrial());
        // The requestor's edition differs in letter case from the trial case, yet the result
        // matches, since the manager's display name is shown.
        LicenseInfo full = new LicenseInfo(project(premo(false)), new Licensed("-1", "ULTIMATE"));
        assertEquals("Ultimate|001 234|31.01.2027 08:15|false", describe(full));
        assertFalse(full.isTrial());
    }

    @Test
    void otherBrandingGivesEmptyStrings() {
        // The property is cleared in finally so later tests run without a branding property.
        System.setProperty("telranix.branding", "other");
        try {
            assertEquals("|||false", describe(new LicenseInfo(project(), new Licensed("4711", "Professional"))));
        } finally {
            System.clearProperty("telranix.branding");
        }
    }
}
