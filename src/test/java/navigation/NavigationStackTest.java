/*
 * NavigationStack is a shared singleton, so the test pops it empty first, then checks pushes and
 * the default back navigation using Open entries that record the id they would open instead of
 * starting anything.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.resource2.VideoResource;
import app.tracking.PlaybackParams;

public class NavigationStackTest {
    /**
     * Open entries append here, so its order is the order navigate was called.
     */
    private final List<String> opened = new ArrayList<>();

    private class Open extends Navigation {
        Open(String id) {
            super(video(id));
        }

        @Override
        public void navigate(Activity activity, PlaybackParams tracker) {
            opened.add(info.getId());
        }
    }

    private static VideoResource video(String id) {
        VideoResource v = new VideoResource();
        v.setId(id);
        return v;
    }

    @Test
    public void pushesOnlyChangesAndPopGoesBackOne() {
        NavigationStack stack = NavigationStack.getInstance();
        // Drains entries left by other tests, since getInstance returns the same stack each time.
        while (stack.getDepth() > 0) {
            stack.pop();
        }
        Navigation first = new Open("a");
        stack.pushIfChanged(first);
        // A second entry with the same id is not pushed, so depth stays 1.
        stack.pushIfChanged(new Open("a"));
        assertEquals(1, stack.getDepth());
        // With one entry there is nothing to go back to.
        NavigationStack.createDefault().navigate(null, null);
        assertEquals(1, stack.getDepth());
        assertEquals(0, opened.size());

        stack.pushIfChanged(new Open("b"));
        assertEquals(2, stack.getDepth());
        // With "a" and "b" on the stack, going back pops both and opens "a", leaving depth 0.
        NavigationStack.createDefault().navigate(null, new PlaybackParams());
        assertEquals(0, stack.getDepth());
        assertEquals("a", opened.get(0));

        stack.pushIfChanged(first);
        assertSame(first, stack.pop());
    }
}
