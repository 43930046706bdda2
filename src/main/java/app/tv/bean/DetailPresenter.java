/*
 * Base for presenters that fetch one detail resource. refresh signals onLoading and starts a
 * request that ends in onSuccess or onError. setListener supplies the receiver.
 */
package app.tv.bean;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

public abstract class DetailPresenter {

    public interface DetailPresenterListener {

        void onLoading();

        void onSuccess(boolean fromCache, OnlineResource resource);

        void onError(int errorCode, Throwable throwable);
    }

    protected DetailPresenterListener listener;

    public abstract void start();

    public abstract void refresh();

    public abstract void setListener(DetailPresenterListener listener);
}
