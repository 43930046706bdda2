/*
 * Contract for objects that expose a list of poster images.
 */
package app.resource2;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.List;

public interface PosterProvider {

    List<Poster> posterList();
}
