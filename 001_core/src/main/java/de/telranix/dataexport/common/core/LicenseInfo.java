package de.telranix.dataexport.common.core;

import de.telranix.pasw.premo.api.IProjectLicenseInformation;
import de.telranix.pasw.premo.spi.IProjectPremoManager;
import de.telranix.pasw.scripting.gridvis.script.requestor.base.LicenseInfoRequestor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.netbeans.api.project.Project;

/**
 * License data is read once, in the constructor; the values do not change afterwards.
 */
public class LicenseInfo {

    /** The m_ projekt. */
    protected Project m_Project;

    /** The m_ license info requestor. */
    protected LicenseInfoRequestor m_LicenseInfoRequestor;

    /** The m_ edition. */
    protected String m_Edition;

    /** The m_ license ID. */
    protected String m_LicenseID;

    /** The m_ valid until. */
    protected String m_ValidUntil;

    /** Is it a trial license */
    protected boolean m_Trial;

    /**
     * Instantiates a new license info.
     *
     * @param project
     *            the projekt
     * @param licenseInfoRequestor
     *            the license info requestor
     */
    public LicenseInfo(Project project, LicenseInfoRequestor licenseInfoRequestor) {
        m_Project = project;
        m_LicenseInfoRequestor = licenseInfoRequestor;
        m_Edition = "";
        m_LicenseID = "";
        m_ValidUntil = "";
        m_Trial = false;
        // Fields start empty so non-gridvis branding yields empty strings.
        readLicenseInformation();
    }

    /**
     * Read license information.
     */
    private void readLicenseInformation() {
        if (isGridVis()) {
            // Dates are formatted with the default locale and default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            String licenseId = m_LicenseInfoRequestor.getLicenseID();
            String edition = m_LicenseInfoRequestor.getEdition();

            // Only license ID "-1" together with edition "ULTIMATE" (any case) takes the project
            // manager path. A null license ID or edition throws.
            boolean premo = licenseId.equals("-1") && edition.toUpperCase().equals("ULTIMATE");

            if (premo) {
                IProjectPremoManager premoManager = m_Project.getLookup().lookup(IProjectPremoManager.class);
                IProjectLicenseInformation.ILicenseInfo licenseInfo = premoManager.getProjectLicenseInformationObject().licenseInfo();
                setTrial(premoManager.isTrial());
                edition = premoManager.getEdition().getDisplayName();
                if (isTrial()) {
                    // Trial licenses get " (Trial)" appended to the edition name.
                    edition = edition.concat(" (Trial)");
                }
                setEdition(edition);
                setLicenseID(formatLicenseID(licenseInfo.shortId()));
                // expirationTimeUTC is passed to Date(long) as epoch milliseconds.
                setValidUntil(sdf.format(new Date(licenseInfo.expirationTimeUTC())));
            } else {
                setTrial(false);
                setEdition(edition);
                setLicenseID(licenseId);
                setValidUntil(sdf.format(Date.from(m_LicenseInfoRequestor.getValidUntil())));
            }
        } else {
            setTrial(false);
            setEdition("");
            setLicenseID("");
            setValidUntil("");
        }

    }

    private String formatLicenseID(long licenseID) {
        // Zero-padded to six digits, then split after the third: 1234 gives "001 234", and 1234567
        // gives "123 4567".
        String formatString = String.format("%06d", licenseID);
        return formatString.substring(0, 3).concat(" ").concat(formatString.substring(3));
    }

    private boolean isGridVis() {
        return "gridvis".equals(DeviceTypeUtils.getBranding());
    }

    /**
     * Gets the edition.
     *
     * @return the edition
     */
    public Object getEdition() {
        return m_Edition;
    }

    /**
     * Gets the licens id.
     *
     * @return the licens id
     */
    public Object getLicensID() {
        return m_LicenseID;
    }

    /**
     * Gets the valid until.
     *
     * @return the valid until
     */
    public Object getValidUntil() {
        return m_ValidUntil;
    }

    /**
     * Sets the edition.
     *
     * @param edition
     *            the new edition
     */
    private void setEdition(String edition) {
        this.m_Edition = edition;
    }

    /**
     * Sets the licns id.
     *
     * @param licesID
     *            the new licns id
     */
    private void setLicenseID(String licesID) {
        m_LicenseID = licesID;
    }

    private void setTrial(boolean trial) {
        m_Trial = trial;
    }

    public boolean isTrial() {
        return m_Trial;
    }

    /**
     * Sets the valid until.
     *
     * @param validUntil
     *            the new valid until
     */
    private void setValidUntil(String validUntil) {
        m_ValidUntil = validUntil;
    }

}
