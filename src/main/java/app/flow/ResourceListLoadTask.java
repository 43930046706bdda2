/*
 * Empty abstract base for background tasks that take resource lists and report success.
 */
package app.flow;

import android.os.AsyncTask;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.List;

abstract class ResourceListLoadTask extends AsyncTask<List<OnlineResource>, Void, Boolean> {
}
