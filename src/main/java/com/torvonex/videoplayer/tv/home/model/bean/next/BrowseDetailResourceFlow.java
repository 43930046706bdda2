/*
 * Builds browse filter rows from JSON, taking one row per FiltersUtil.TitleType in enum order. A
 * row starts with a header item for the title, then holds one item per array entry and, for types
 * that have them, a trailing "Others" item. Types whose array is missing or empty produce no row,
 * so titlePos counts only rows that are kept. It also reads sort options and a required background
 * image URL.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.util.Log;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseDetailResourceFlow extends MoreStyleResourceFlow {


    private static final String TAG = "BrowseDetailResFlow";


    /**
     * titlePos is the row index and contentPos the position in the row, where 0 is the header
     * item.
     */
    public static class BrowseItem implements Serializable {
        public int titlePos, contentPos;
        public String id, name, nickName, type;

        public BrowseItem(int titlePos, int contentPos, String id,
                   String name) {
            this.titlePos = titlePos;
            this.contentPos = contentPos;
            this.id = id;
            this.name = name;
        }
        /**
         * nickName is set only by the Others constructor, so other items return their name.
         */
        public String getProperName() {
            return nickName != null ? nickName : name;
        }
        @Override
        public String toString() {
            return "id: " + id + ", name: " + name;
        }

        public BrowseItem(int titlePos, int contentPos, String id,
                   String name, String type) {
            this.titlePos = titlePos;
            this.contentPos = contentPos;
            this.id = id;
            this.name = name;
            this.type = type;
        }

        // for `Others`
        public BrowseItem(int titlePos, int contentPos,
                   String othersNickName) {
            this.titlePos = titlePos;
            this.contentPos = contentPos;
            this.id = FiltersUtil.OTHERS_ID;
            this.name = FiltersUtil.OTHERS_NAME;
            this.nickName = othersNickName;
        }
    }

    /**
     * Stays null when "sort_opt" is missing or empty.
     */
    private String[] sortOpt;

    /**
     * Jagged array with one inner array per kept row, each holding the header, the entries and an
     * optional Others item.
     */
    private BrowseItem[][] listArr;

    private String backgroundImgUrl;

    public BrowseItem[][] getBrowseItemArr() {
        return listArr;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public String[] getSortOpt() {
        return sortOpt;
    }

    @Override
    @SneakyThrows
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);

        Log.d(TAG, "initFromJson: " + jsonObj);
        List<BrowseItem[]> tmpListArr = new LinkedList<>();
        // position among the titles that have items
        int titlePos = 0;
        for (int i = 0; i < FiltersUtil.TitleType.values().length; i++) {
            // Enum declaration order sets the row order, so reordering TitleType reorders the
            // rows.
            FiltersUtil.TitleType titleType = FiltersUtil.TitleType.values()[i];
            String titleId = titleType.titleId();
            JSONArray array = jsonObj.optJSONArray(titleType.titleId());
            if (array != null) {
                int arrayLen = array.length();
                if (arrayLen > 0) {
                    List<BrowseItem> list = new LinkedList<>();
                    // Header item: contentPos 0, id is the JSON key and name is the display label,
                    // for example (0, 0, "genres", "Genre").
                    list.add(new BrowseItem(titlePos, 0, titleId, titleType.titleDisplayName()));
                    int j;
                    for (j = 0; j < arrayLen; j++) {
                        JSONObject subObj = array.optJSONObject(j);
                        if (subObj != null) {
                            // Object entries need "id", "name" and "type"; a missing key makes
                            // getString throw, and @SneakyThrows lets that abort the whole parse.
                            String id = subObj.getString("id");
                            String name = subObj.getString("name");
                            String type = subObj.getString("type");
                            list.add(new BrowseItem(titlePos, j + 1, id, name, type));
                        } else {
                            // Plain string entries use the same text as id and name and have no
                            // type.
                            String name = array.optString(j);
                            if (name != null) {
                                list.add(new BrowseItem(titlePos, j + 1, name, name));
                            }
                        }
                    }
                    if (titleType.hasOthers()) {
                        // After the loop j equals arrayLen, so for actors with 3 entries the
                        // header is at 0, the entries at 1 to 3 and Others at 4.
                        list.add(new BrowseItem(titlePos, j + 1, titleType.othersNickName()));
                    }
                    tmpListArr.add(list.toArray(new BrowseItem[list.size()]));
                    titlePos++;
                }
            }
        }

        JSONArray sortOptArr = jsonObj.optJSONArray("sort_opt");
        if (sortOptArr != null && sortOptArr.length() > 0) {
            sortOpt = new String[sortOptArr.length()];
            for (int index = 0; index < sortOptArr.length(); index++) {
                // Each element must be a JSON string, otherwise the cast throws a
                // ClassCastException.
                sortOpt[index] = (String) sortOptArr.get(index);
            }
        }

        listArr = tmpListArr.toArray(new BrowseItem[tmpListArr.size()][]);

        // getString throws when "background_image" is missing, so that key is required for the
        // flow to parse.
        backgroundImgUrl = jsonObj.getString("background_image");

    }

}
