/*
 * Holds the fixed id and name of the synthetic "Others" filter entry and the TitleType enum used
 * by BrowseDetailResourceFlow to build rows. Each TitleType gives a JSON key, a display label and,
 * for three types, an Others item with its nickname.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public class FiltersUtil {
    public static final String OTHERS_ID = "others";
    public static final String OTHERS_NAME = "Others";

    public static boolean isOthers(String id) {
        // The constant is on the left, so a null id returns false instead of throwing.
        return OTHERS_ID.equals(id);
    }

    public static final String OTHER_ACTORS_NAME = "Other Actors";

    public static final String OTHER_SINGERS_NAME = "Other Singers";

    public static final String OTHER_DIRECTORS_NAME = "Other Directors";

    /**
     * Declaration order is the row order used when browse rows are built.
     */
    public enum TitleType {
        LANGUAGE("languages", "Language"),
        GENRE("genres", "Genre"),
        ACTOR("actors", "Actor", true, OTHER_ACTORS_NAME),
        SINGER("singers", "Singer", true, OTHER_SINGERS_NAME),
        DIRECTOR("directors", "Director", true, OTHER_DIRECTORS_NAME),
        RELEASE_YEAR("release_years", "Release Year"),
        CATEGORY("live_categories", "Category");

        private String titleId;
        private String titleDisplayName;
        /**
         * The two-argument constructor leaves hasOthers false and othersNickName null.
         */
        private boolean hasOthers = false;
        private String othersNickName;

        TitleType(String id, String title) {
            titleId = id;
            titleDisplayName = title;
        }

        TitleType(String id, String title, boolean hasOthers, String nickName) {
            titleId = id;
            titleDisplayName = title;
            this.hasOthers = hasOthers;
            othersNickName = nickName;
        }

        public boolean hasOthers() {
            return hasOthers;
        }

        public String othersNickName() {
            return othersNickName;
        }

        public String titleDisplayName() {
            return titleDisplayName;
        }

        public String titleId() {
            return titleId;
        }
    }
}
