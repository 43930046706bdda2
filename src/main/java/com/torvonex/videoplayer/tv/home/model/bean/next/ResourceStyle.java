/*
 * Maps each list layout style to the string the server uses for it, and resolves that string back
 * to a constant.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public enum ResourceStyle {

    /**
     * 轮播效果
     */
    SLIDE_COVER("slider"),
    /**
     * 两列
     */
    COLUMNx2("two_pic"),
    /**
     * 左右模式 横图
     */
    COVER_LEFT("pic_left"),
    /**
     * 左右模式 方图
     */
    COVER_LEFT_SQUARE("pic_left_square"),

    /**
     * 左右模式  圆图
     */
    COVER_LEFT_CIRCLE("pic_left_circle"),
    /**
     * 海报流
     */
    SLIDE_VERTICAL("slide_vertical"),

    /**
     * 圆图流
     */
    SLIDE_CIRCLE("slide_circle"),

    /**
     * 方图流
     */
    SLIDE_SQUARE("slide_square"),

    SLIDE_VERTICAL_BIG("slide_vertical_big"),
    /**
     * 单张图效果
     */
    BIG_COVER("big_top"),

    /**
     * 海报流
     */
    COLUMNx3_VERTICAL("3pic_vertical"),

    /**
     * 缩略流，方图
     */
    COLUMNx3_SQUARE("3pic_square"),
    /**
     * 缩略流
     */
    COLUMNx3_MEDIUM("3pic_medium"),
    /**
     * 圆图
     */
    COLUMNx4_CIRCLE("4pic_circle");
    /**
     * The wire string, which getName returns in place of the constant's own name.
     */
    private String typeName;

    ResourceStyle(String typeName) {
        this.typeName = typeName;
    }

    /**
     * A linear, case-sensitive scan; null or an unknown string returns null, so callers get no
     * default style. Example: "two_pic" gives COLUMNx2, while "Two_Pic" gives null.
     */
    public static ResourceStyle getResourceStyle(String style) {
        for (ResourceStyle resourceStyle : values()) {
            if (resourceStyle.typeName.equals(style)) {
                return resourceStyle;
            }
        }
        return null;
    }

    public String getName() {
        return typeName;
    }
}
