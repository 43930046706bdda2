/*
 * Simple event object carrying a public integer code plus an optional message, extra string and
 * poster list. The constructor logs the code at info level through Android's Log. Every other
 * field starts null until its setter is called.
 */
package app.resource2;

import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.List;

public class MessageEvent {
    public int code;
    private List<Poster> posters;
    private String extra;
    private String message;

    public MessageEvent(int _code) {
        code = _code;
        Log.i("MessageEvent", "MessageEvent: _code" + _code);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPosters(List<Poster> posters) {
        this.posters = posters;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
