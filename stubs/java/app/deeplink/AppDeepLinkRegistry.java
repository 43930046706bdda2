// Stand-in for the registry that DeepLinkDispatch's annotation processor generates for the app (DeepLinkDispatch is
// not served by any registry). Instead of generated code it reads the @DeepLink templates of the app's handler
// class at run time.
package app.deeplink;

import android.net.Uri;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppDeepLinkRegistry {
    /** The app's classes whose methods carry @DeepLink. */
    private static final String[] HANDLER_CLASSES = {"com.torvonex.videoplayer.tv.core.DeepLinkHandler"};

    private final List<DeepLinkEntry> entries = new ArrayList<>();

    public AppDeepLinkRegistry() {
        for (String name : HANDLER_CLASSES) {
            try {
                for (Method m : Class.forName(name).getDeclaredMethods()) {
                    DeepLink link = m.getAnnotation(DeepLink.class);
                    if (link == null || !Modifier.isStatic(m.getModifiers())) continue;
                    for (String template : link.value()) entries.add(new DeepLinkEntry(template, m));
                }
            } catch (ClassNotFoundException e) {
                // without its handler class the app handles none of that class's links
                android.util.Log.e("AppDeepLinkRegistry", "deep link handler class missing: " + name, e);
            }
        }
    }

    public List<DeepLinkEntry> getRegistry() { return Collections.unmodifiableList(entries); }

    /** The first entry whose template fits the URI, or null. */
    public DeepLinkEntry idxMatch(Uri uri) {
        for (DeepLinkEntry entry : entries) {
            if (entry.match(uri) != null) return entry;
        }
        return null;
    }

    public boolean supports(Uri uri) { return idxMatch(uri) != null; }

    static Map<String, String> parameters(DeepLinkEntry entry, Uri uri) { return entry.match(uri); }
}
