/*
 * Contract for objects that expose a list of logo posters.
 */
package app.resource2;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.List;

public interface LogoProvider {

    List<Poster> logoList();
}
