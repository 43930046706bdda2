package plugin.api;

import entries.Entry;

/**
 * Descriptors can chain to a parent through getParent.
 */
public interface PluginDescriptor {
    Entry[] getEntries();

    PluginDescriptor getParent();

    Class<?> getType();
}
