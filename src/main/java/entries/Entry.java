package entries;

/** One entry of a plugin descriptor (PluginDescriptor.getEntries); it declares no members. */
public interface Entry {}
