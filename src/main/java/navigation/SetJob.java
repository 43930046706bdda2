/*
 * Job object holding a tag set and a priority. As an ApiException, its report method hands the job
 * itself to EventPoster.
 */
package navigation;

import app.util3.ApiException;
import app.util3.EventPoster;

import java.util.Set;

public class SetJob implements ApiException {

    public Set<String> tags;
    public int priority;

    /**
     * Private so that jobs are built only through create.
     */
    private SetJob(Set<String> tags, int priority) {
        this.tags = tags;
        this.priority = priority;
    }

    /**
     * create always uses priority 2; report posts this job through EventPoster.
     */
    public static SetJob create(Set<String> tags) {
        return new SetJob(tags, 2);
    }

    @Override
    public void report() {
        EventPoster.postEvent(this);
    }
}
