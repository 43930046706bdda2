/*
 * Task that fetches nothing: in the background it reports a null JSON to its source and returns
 * null. The inherited onPostExecute still notifies the listener.
 */
package ads.task;

public class DefaultJsonTask extends JsonLoadTask {
    public DefaultJsonTask(JsonLoadTask.JsonSource dataSource) {
        super(dataSource);
    }

    protected String fetchData(Object... params) {
        dataSource.onResult(null);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchData(params);
    }
}
