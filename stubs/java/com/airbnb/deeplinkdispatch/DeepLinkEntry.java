// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.DeepLinkEntry (not served by any registry):
// one URI template and the handler method it calls. {name} path segments (and a {name} host) match any value
// and are handed on as parameters.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeepLinkEntry {
    private final String template;
    private final Method method;

    public DeepLinkEntry(String template, Method method) {
        this.template = template;
        this.method = method;
    }

    public String getUriTemplate() { return template; }

    public Method getMethod() { return method; }

    /** The template's parameters taken from the URI, or null when the URI doesn't fit the template. */
    public Map<String, String> match(Uri uri) {
        Uri t = Uri.parse(template);
        Map<String, String> params = new HashMap<>();
        if (!eq(t.getScheme(), uri.getScheme()) || !segment(t.getHost(), uri.getHost(), params)) return null;
        List<String> want = t.getPathSegments();
        List<String> got = uri.getPathSegments();
        if (want.size() != got.size()) return null;
        for (int i = 0; i < want.size(); i++) {
            if (!segment(want.get(i), got.get(i), params)) return null;
        }
        return params;
    }

    private static boolean segment(String want, String got, Map<String, String> params) {
        if (want != null && want.startsWith("{") && want.endsWith("}")) {
            if (got == null || got.isEmpty()) return false;
            params.put(want.substring(1, want.length() - 1), got);
            return true;
        }
        return eq(want, got);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null || b.isEmpty() : a.equalsIgnoreCase(b == null ? "" : b);
    }
}
