/*
 * An IOException that also implements ApiException and carries category, reason, numeric code and
 * detail; its message reads like "404 : reason : category", and report() posts the exception
 * itself through EventPoster.
 */
package app.media.info;

import java.io.IOException;

import app.util3.ApiException;
import app.util3.EventPoster;

public class ServiceException extends IOException implements ApiException {
    public final String category;
    public final String reason;
    public final int code;
    public final String detail;

    public ServiceException(String category, String reason, int code, String detail) {
        super(code + " : " + reason + " : " + category);
        this.category = category;
        this.reason = reason;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public void report() {
        EventPoster.postEvent(this);
    }
}
