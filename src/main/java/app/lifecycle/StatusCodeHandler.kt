/*
 * Reacts to ServiceException events posted on the default EventBus according to their status code.
 * The init block registers the instance with both EventBus and the application's activity
 * lifecycle callbacks, so constructing it is all that is needed. It remembers the most recently
 * created or resumed activity through a weak reference. Code 401 triggers a logout while an
 * activity is held, 400 starts IllegalActivity, and other codes are ignored.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.media.info.AppUserManager
import app.media.info.ServiceException
import com.torvonex.videoplayer.tv.legal.IllegalActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class StatusCodeHandler(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so keeping the reference here does not stop an activity from being garbage collected.
     */
    private var activity: WeakReference<Activity>? = null

    init {
        EventBus.getDefault().register(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityResumed(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /**
     * Does nothing when no activity was seen or it has already been collected.
     */
    private fun showIllegalActivity() {
        activity?.get()?.let { IllegalActivity.start(it) }
    }

    /**
     * MAIN delivery runs this on the main thread, where starting an activity is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(exception: ServiceException) {
        // 401 logs the user out, 400 opens the illegal-use screen
        when (exception.code) {
            // The activity is not used, but logout runs only while a reference to one is still
            // alive.
            401 -> activity?.get()?.let {
                // Each logout uses a new scope that is not tied to any activity's lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    AppUserManager.logOut()
                }
            }

            400 -> showIllegalActivity()
        }
    }
}
