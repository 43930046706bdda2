/*
 * Holds one static apply method that takes a DetailListener and a VideoResource.
 */
package app.detail;

import app.resource2.VideoResource;

public final class DetailUtils {
    public static void apply(DetailListener listener, VideoResource resource) {

    }
}
