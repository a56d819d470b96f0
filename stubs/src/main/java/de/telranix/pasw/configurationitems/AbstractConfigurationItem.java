// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.configurationitems;

import de.telranix.pasw.configuration.spi.IConfigLoader;
import de.telranix.pasw.configuration.spi.IConfigSaver;

/**
 * Base of the items an export shows in its configuration dialog.
 */
public abstract class AbstractConfigurationItem {

    public abstract String getDisplayName();

    public abstract String getName();

    public abstract void load(IConfigLoader loader);

    public abstract void save(IConfigSaver saver);

    public abstract boolean validate();

    public abstract boolean isValid();

    public abstract void setElementFailureStatus();

    protected abstract void buildSummary();

    /**
     * Puts the item in its default state, which ends with building its summary.
     */
    protected void initWithDefaults() {
        buildSummary();
    }
}
