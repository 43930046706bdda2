/*
 * Parses a poll from a JSON array of polls, reading only the first element and the answers under
 * it. parse returns null unless that element exists and yields at least one answer, so callers
 * must null-check the result.
 */
package app.tv.bean;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollInfo {
    private String questionId;
    private String text;
    private long endTimeMillis;
    private String pollId;
    private List<PollAnswer> answers;

    public static PollInfo parse(JSONArray pollsArray) {
        PollInfo result = null;
        if (pollsArray != null && pollsArray.length() > 0) {
            JSONObject obj = pollsArray.optJSONObject(0);
            List<PollAnswer> answers = obj != null && obj.optJSONArray("answers") != null ? parseAnswers(obj.optJSONArray("answers")) : null;
            if (answers != null && !answers.isEmpty()) {
                result = new PollInfo();
                result.questionId = obj.optString("qid");
                result.text = obj.optString("text");
                // endtime is read as whole seconds and turned into milliseconds, so 90 becomes
                // 90000; a missing key gives 0.
                result.endTimeMillis = TimeUnit.SECONDS.toMillis(obj.optInt("endtime"));
                result.pollId = obj.optString("ans");
                Log.d("PollInfo", "result.pollId: " + result.pollId);
                result.answers = answers;
            }
        }
        return result;
    }

    /**
     * Entries that are not JSON objects are skipped, so the result can be shorter than the input
     * or empty.
     */
    private static List<PollAnswer> parseAnswers(JSONArray answersJson) {
        List<PollAnswer> answers = new LinkedList<>();
        int len = answersJson.length();
        for (int i = 0; i < len; i++) {
            JSONObject answerJson = answersJson.optJSONObject(i);
            if (answerJson != null) {
                PollAnswer answer = PollAnswer.fromJson(answerJson);
                if (answer != null) {
                    answers.add(answer);
                }
            }
        }
        return answers;
    }

}
