package com.torvonex.videoplayer.tv.home.model.bean.next;

/**
 * The shared answers of the ResourceType enums for constants that do not decide for themselves:
 * such a type is supported, accepts no children, and keeps the style names the server sent.
 */
final class ResourceTypeDefaults {
    private ResourceTypeDefaults() {
    }

    static boolean isSupported(ResourceType type) {
        return true;
    }

    static boolean isSupportedChild(ResourceType type, ResourceType child) {
        return false;
    }

    static String normalizeStyle(ResourceType type, String style) {
        return style;
    }

    static String normalizeMoreStyle(ResourceType type, String style) {
        return style;
    }
}
