// Stand-in for the host program's API, written from the plug-in code's calls (see README).
package de.telranix.pasw.format.core.format.api.factory;

import de.telranix.pasw.format.core.format.api.IFloatFormat;
import de.telranix.pasw.format.core.format.api.IFormatContext;

public interface IFloatFormatFactory {

    IFloatFormat forContext(IFormatContext context);
}
