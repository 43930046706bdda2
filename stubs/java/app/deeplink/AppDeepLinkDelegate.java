// Stand-in for the delegate that DeepLinkDispatch's annotation processor generates for the app (DeepLinkDispatch is
// not served by any registry). dispatchFrom matches the activity's intent URI against the registry, calls the
// matching static handler method with the URI's path and query parameters as extras, and starts what it returns.
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkResult;

import java.lang.reflect.Method;
import java.util.Map;

public final class AppDeepLinkDelegate {
    private static final String TAG = "DeepLinkDelegate";
    private final AppDeepLinkRegistry registry;

    public AppDeepLinkDelegate(AppDeepLinkRegistry registry) {
        this.registry = registry;
    }

    public DeepLinkResult dispatchFrom(Activity activity) {
        if (activity == null) throw new NullPointerException("activity == null");
        return dispatchFrom(activity, activity.getIntent());
    }

    public DeepLinkResult dispatchFrom(Activity activity, Intent sourceIntent) {
        Uri uri = sourceIntent == null ? null : sourceIntent.getData();
        if (uri == null) return fail(null, "No Uri in given activity's intent.");
        String uriString = uri.toString();
        DeepLinkEntry entry = registry.idxMatch(uri);
        if (entry == null) return fail(uriString, "No registered entity to handle deep link: " + uriString);

        Bundle parameters = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> e : AppDeepLinkRegistry.parameters(entry, uri).entrySet()) {
            parameters.putString(e.getKey(), e.getValue());
        }
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                if (parameters.containsKey(name)) Log.w(TAG, "Duplicate parameter name in path and query param: " + name);
                parameters.putString(name, value);
            }
        }
        parameters.putBoolean(DeepLink.IS_DEEP_LINK, true);
        parameters.putString(DeepLink.URI, uriString);
        if (activity.getReferrer() != null) parameters.putParcelable(DeepLink.REFERRER_URI, activity.getReferrer());

        try {
            // Each entry here is a static method, called with the activity alone or with the
            // activity and the parameter Bundle; the library's delegate can also match an
            // annotated Activity class and start it directly, which this stub never does.
            Method method = entry.getMethod();
            Class<?>[] types = method.getParameterTypes();
            Object result = types.length == 1 ? method.invoke(null, activity) : method.invoke(null, activity, parameters);
            if (result instanceof TaskStackBuilder) {
                TaskStackBuilder stack = (TaskStackBuilder) result;
                if (stack.getIntentCount() == 0) return fail(uriString, "Could not deep link to method: " + method.getName() + " intents length == 0");
                Intent top = stack.editIntentAt(stack.getIntentCount() - 1);
                fill(top, sourceIntent, parameters);
                stack.startActivities();
            } else if (result instanceof Intent) {
                Intent intent = (Intent) result;
                fill(intent, sourceIntent, parameters);
                activity.startActivity(intent);
            } else {
                return fail(uriString, "Could not deep link to method: " + method.getName());
            }
            return new DeepLinkResult(true, uriString, "");
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "Could not deep link to method: " + entry.getMethod().getName(), cause);
            return fail(uriString, "Could not deep link to method: " + entry.getMethod().getName() + " " + cause);
        }
    }

    private static void fill(Intent intent, Intent source, Bundle parameters) {
        if (intent.getAction() == null) intent.setAction(source.getAction());
        if (intent.getData() == null) intent.setData(source.getData());
        intent.putExtras(parameters);
    }

    private static DeepLinkResult fail(String uriString, String error) {
        Log.e(TAG, error);
        return new DeepLinkResult(false, uriString, error);
    }

    public boolean supportsUri(String uriString) {
        return registry.supports(Uri.parse(uriString));
    }

}
