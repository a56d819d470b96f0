/*
 * Describes one measurement channel. From an id and a Type it builds, once at construction, an
 * IType indexed by the id and the long-style display name of that type, and it also keeps an
 * N-channel flag.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;
import de.telranix.pasw.value.core.format.valuename.IValueNameFormatter;
import de.telranix.pasw.value.core.format.valuename.IValueNameFormatterFactory;
import de.telranix.pasw.value.core.format.valuename.Style;

import org.openide.util.Lookup;

public class ChannelInfo {

	private final Integer m_ChannelId;
	private final String m_ChannelName;
	private final Type m_ChannelType;
	private final IType m_ChannelIType;
        /**
         * Field initializers run before the constructor body, so the formatter is already set when
         * the constructor formats the name. Each instance looks it up again from the default
         * Lookup.
         */
        private final IValueNameFormatter m_FormatterLong =
                Lookup.getDefault().lookup(IValueNameFormatterFactory.class).
                        forValueType(Style.Long, Style.Long);
        private boolean m_IsNChannel;

	public ChannelInfo(int channelId, Type channelType, boolean isN) {
		// The channel id is the only index of the type; for example, id 3 gives the index array
		// {3}. The name below is formatted from this indexed type.
		IType channelIType = TypeBuilder.of(channelType).index(new int[]{channelId}).build();
		m_ChannelId = channelId;
		m_ChannelType = channelType;
		m_ChannelIType = channelIType;
                m_IsNChannel = isN;
		m_ChannelName = m_FormatterLong.format(channelIType);
	}
        
        /**
         * Sets the N-channel flag to false.
         */
        public ChannelInfo(int channelId, Type channelType) {
            this(channelId, channelType, false);
        }

	public int getChannelId() {
		return m_ChannelId;
	}

	public String getChannelName() {
		return m_ChannelName;
	}

    public Type getChannelType()
    {
        return m_ChannelType;
    }

    public IType getChannelIType()
    {
        return m_ChannelIType;
    }
    
    public boolean isNChannel(){
        return m_IsNChannel;
    }
}
