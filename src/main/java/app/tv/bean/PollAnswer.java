/*
 * Holds one poll answer. fromJson reads only text, count and id through the Builder. Percentage,
 * index, selected and correct can be changed only through the public setters, so a parsed answer
 * starts with them at 0 or false.
 */
package app.tv.bean;

import org.json.JSONObject;

public class PollAnswer {
    private long count;
    private String id;
    private String text;
    private int index;
    private int percentage;
    private boolean selected;
    private boolean correct;

    public static PollAnswer.Builder builder() {
        return new PollAnswer.Builder();
    }

    /**
     * Returns null for null input. Missing keys do not throw: optString gives an empty string and
     * optLong gives 0.
     */
    public static PollAnswer fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        return PollAnswer.builder()
                .setText(json.optString("text"))
                .setCount(json.optLong("count"))
                .setId(json.optString("id")).build();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    /**
     * Copies all seven builder fields. The Builder exposes setters only for count, id and text, so
     * the other four arrive as 0 or false.
     */
    private PollAnswer(Builder builder) {
        this.setId(builder.id);
        this.setCount(builder.count);
        this.setText(builder.text);
        this.setPercentage(builder.percentage);
        this.setIndex(builder.index);
        this.setSelected(builder.selected);
        this.setCorrect(builder.correct);
    }

    /**
     * Reached only through PollAnswer.builder(), since its constructor is private. Each build()
     * call makes a new PollAnswer from the current builder values.
     */
    public static final class Builder {
        private long count;
        private String id;
        private String text;
        private int percentage;
        private int index;
        private boolean selected;
        private boolean correct;

        private Builder() {
        }

        public PollAnswer build() {
            return new PollAnswer(this);
        }

        public PollAnswer.Builder setCount(long count) {
            this.count = count;
            return this;
        }

        public PollAnswer.Builder setId(String id) {
            this.id = id;
            return this;
        }

        public PollAnswer.Builder setText(String text) {
            this.text = text;
            return this;
        }
    }
}
