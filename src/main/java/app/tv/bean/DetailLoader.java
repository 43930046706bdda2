/*
 * Chooses a detail presenter from the resource type and forwards its loading, success and error
 * callbacks to one DetailLoaderListener. Movie, episode and short-video types get a
 * VideoDetailPresenter, and show, season and original types get a SeasonDetailPresenter. Any other
 * type gets no presenter, so start and stop do nothing. Call setListener before start, because the
 * forwarding callbacks read listener only when they fire.
 */
package app.tv.bean;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

public class DetailLoader {

    public interface DetailLoaderListener {
        void onLoading();

        void onSuccess(boolean cached, OnlineResource resource);

        void onError(int errorCode, Throwable throwable);
    }
    
    private DetailPresenter presenter;

    private String type;

    private String id;

    private DetailLoaderListener listener;
    
    public DetailLoader(String type, String id) {
        this.type = type;
        this.id = id;
        if ("movie_film".equals(type)
                || "tvshow_episode".equals(type) || "shortvideo_video".equals(type)) {
            // Both presenters use this id directly as the request URL.
            presenter = new VideoDetailPresenter(id);
        } else if ("tvshow_show".equals(type)
                || "tvshow_season".equals(type) || "tvshow_original".equals(type)) {
            presenter = new SeasonDetailPresenter(id);
        }
        
        if (null != presenter) {
            // The anonymous listener reads this loader's listener field at each callback, so a
            // listener set later is still used.
            presenter.setListener(new DetailPresenter.DetailPresenterListener() {

                @Override
                public void onLoading() {
                    listener.onLoading();
                }
    
                @Override
                public void onSuccess(boolean fromCache, OnlineResource resource) {
                    listener.onSuccess(fromCache, resource);
                }
    
                @Override
                public void onError(int errorCode, Throwable error) {
                    listener.onError(errorCode, error);
                }
            });
        }
    }

    public void start() {
        if (null != presenter) {
            presenter.refresh();
        }
    }
    
    public void stop() {
        if (null != presenter) {
            // stop calls the presenter's start, which in both presenters releases the current
            // request.
            presenter.start();
        }
        
    }

    public void setListener(DetailLoaderListener listener) {
        this.listener = listener;
    }
}
