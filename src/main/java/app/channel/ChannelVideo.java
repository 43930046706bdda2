/*
 * Serializable bean for one recommended video. RecommendedChannels fills it through the setters,
 * and ChannelRepository matches videos by programId when removing them.
 */
package app.channel;

import java.io.Serializable;

public class ChannelVideo implements Serializable {
    /**
     * Assigned from RecommendedChannels' static counter, which starts at 0 and goes up by one for
     * each video built.
     */
    private long id;
    /**
     * The server resource id as a string, separate from the numeric id and programId.
     */
    private String videoId;
    private String videoType;
    private String title;
    /**
     * Holds the age buckets text when the video is built from a server resource.
     */
    private String tag;
    private String description;
    private String bgImageUrl;
    /**
     * Set to the resource's first poster URL, or to the empty string when it has no poster.
     */
    private String cardImageUrl;
    private String category;
    private String studio;
    private String videoUrl;

    /**
     * The key removeVideo compares against. It is 0 until setProgramId runs.
     */
    public long getProgramId() {
        return programId;
    }

    private long programId;
    private long watchNextId;

    public String getTag() {
        return tag;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public ChannelVideo() {
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Builds a debug string in which string values sit in single quotes; a null string prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "ChannelVideo{" +
                "id=" + id +
                ", videoId='" + videoId + '\'' +
                ", videoType='" + videoType + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", bgImageUrl='" + bgImageUrl + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", studio='" + studio + '\'' +
                ", category='" + category + '\'' +
                ", programId=" + programId +
                ", watchNextId=" + watchNextId +
                '}';
    }
}
