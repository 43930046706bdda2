/*
 * Gathers the distinct category names of every TVChannel in a resource list and keeps them sorted
 * next to the list itself. The constructor does all the work, so getCategories is ready as soon as
 * the object exists, and resources of other kinds add no categories.
 */
package app.epg;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ChannelCategories
{
    private List<String> categories;
    private List<OnlineResource> resources;

    /**
     * The list is stored by reference, not copied, and must be non-null because the constructor
     * iterates it at once.
     */
    public ChannelCategories(List<OnlineResource> resources) {
        this.resources = resources;
        this.buildCategories();
    }

    private void buildCategories() {
        this.categories = new ArrayList<>();
        // The set drops categories repeated across channels but loses their order, which the sort
        // below then fixes.
        final HashSet<String> categorySet = new HashSet<>();
        for (final OnlineResource resource : this.resources) {
            if (resource instanceof TVChannel) {
                categorySet.addAll(((TVChannel)resource).getCategory());
            }
        }
        this.categories.addAll(categorySet);
        // Orders by the first differing character; a name that runs past the other sorts first.
        Collections.sort(this.categories, (first, second) -> {
            final int length = first.length();
            int index = 0;
            while (index < length) {
                final char ch1 = first.charAt(index);
                if (index >= second.length()) {
                    return -1;
                }
                final char ch2 = second.charAt(index);
                // Characters compare by char code, so "Zee" sorts before "abc" because 'Z' is
                // below 'a'.
                if (ch2 == ch1) {
                    ++index;
                }
                else if (ch2 > ch1) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            return second.length() > length ? 1 : 0;
        });
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public List<OnlineResource> getResources() {
        return this.resources;
    }
}
