/*
 * Style predicates for resource rows, each in two overloads: one matches a raw style string
 * against a ResourceStyle constant's name, the other compares an enum value directly. Grouped
 * checks such as isColumn3Style and isCoverLeftStyles OR several constants together. Callers
 * holding only the text from a feed use the string forms; the enum forms also cover
 * SLIDE_VERTICAL_BIG and COLUMNx3_MEDIUM, which have no string version.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public class ResourceStyleUtil {
	
	/**
	 * The constant's name is the receiver, so a null styleStr yields false instead of throwing;
	 * the match is exact and case-sensitive through String.equals.
	 */
	public static boolean isBigCoverStyle(String styleStr){
		return ResourceStyle.BIG_COVER.getName().equals(styleStr);
	}
	
	public static boolean isSliderStyle(String styleStr){
		return ResourceStyle.SLIDE_COVER.getName().equals(styleStr);
	}
	
	public static boolean isColumn2Style(String styleStr){
		return ResourceStyle.COLUMNx2.getName().equals(styleStr);
	}
	
	public static boolean isColumn3Vertical(String styleStr){
		return ResourceStyle.COLUMNx3_VERTICAL.getName().equals(styleStr);
	}

	public static boolean isColumn3SQUARE(String styleStr){
		return ResourceStyle.COLUMNx3_SQUARE.getName().equals(styleStr);
	}
	
	/**
	 * True for the vertical and square three-column variants only; a string naming COLUMNx3_MEDIUM
	 * gives false here.
	 */
	public static boolean isColumn3Style(String styleStr){
		return ResourceStyle.COLUMNx3_VERTICAL.getName().equals(styleStr) || ResourceStyle.COLUMNx3_SQUARE.getName().equals(styleStr);
	}
	
	public static boolean isColumn4Style(String styleStr){
		return ResourceStyle.COLUMNx4_CIRCLE.getName().equals(styleStr);
	}
	
	public static boolean isCoverLeft(String styleStr){
		return ResourceStyle.COVER_LEFT.getName().equals(styleStr);
	}
	
	public static boolean isCoverLeftSquare(String styleStr){
		return ResourceStyle.COVER_LEFT_SQUARE.getName().equals(styleStr);
	}
	
	public static boolean isCoverLeftCircle(String styleStr){
		return ResourceStyle.COVER_LEFT_CIRCLE.getName().equals(styleStr);
	}
	
	/**
	 * Groups the three cover-left variants, plain, circle and square; any other string, including
	 * null, gives false.
	 */
	public static boolean isCoverLeftStyles(String styleStr){
		return ResourceStyle.COVER_LEFT.getName().equals(styleStr) || ResourceStyle.COVER_LEFT_CIRCLE.getName().equals(styleStr) || ResourceStyle.COVER_LEFT_SQUARE.getName().equals(styleStr);
	}
	
	public static boolean isSlideVertical(String styleStr){
		return ResourceStyle.SLIDE_VERTICAL.getName().equals(styleStr);
	}
	
	public static boolean isSlideSquare(String styleStr){
		return ResourceStyle.SLIDE_SQUARE.getName().equals(styleStr);
	}
	
	public static boolean isSlideCircle(String styleStr){
		return ResourceStyle.SLIDE_CIRCLE.getName().equals(styleStr);
	}

	/**
	 * Enum checks put the constant first, so a null resourceStyle gives false; equals on an enum
	 * constant is an identity check.
	 */
	public static boolean isSlideVerticalBigStyle(ResourceStyle resourceStyle){
		return ResourceStyle.SLIDE_VERTICAL_BIG.equals(resourceStyle);
	}
	
	public static boolean isBigCoverStyle(ResourceStyle resourceStyle){
		return ResourceStyle.BIG_COVER.equals(resourceStyle);
	}
	
	public static boolean isSliderStyle(ResourceStyle resourceStyle){
		return ResourceStyle.SLIDE_COVER.equals(resourceStyle);
	}
	
	public static boolean isColumn2Style(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx2.equals(resourceStyle);
	}
	
	public static boolean isColumn3Vertical(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx3_VERTICAL.equals(resourceStyle);
	}
	
	public static boolean isColumn3SQUARE(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx3_SQUARE.equals(resourceStyle);
	}
	
	/**
	 * COLUMNx3_MEDIUM is tested only here; isColumn3Style does not include it, so a medium row
	 * passes this check but fails that one.
	 */
	public static boolean isColumn3MEDIUM(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx3_MEDIUM.equals(resourceStyle);
	}

	/**
	 * Same two constants as the string overload, so both forms agree for vertical and square
	 * three-column styles.
	 */
	public static boolean isColumn3Style(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx3_VERTICAL.equals(resourceStyle) || ResourceStyle.COLUMNx3_SQUARE.equals(resourceStyle);
	}
	
	public static boolean isColumn4Style(ResourceStyle resourceStyle){
		return ResourceStyle.COLUMNx4_CIRCLE.equals(resourceStyle);
	}
	
	public static boolean isCoverLeft(ResourceStyle resourceStyle){
		return ResourceStyle.COVER_LEFT.equals(resourceStyle);
	}
	
	public static boolean isCoverLeftSquare(ResourceStyle resourceStyle){
		return ResourceStyle.COVER_LEFT_SQUARE.equals(resourceStyle);
	}
	
	public static boolean isCoverLeftCircle(ResourceStyle resourceStyle){
		return ResourceStyle.COVER_LEFT_CIRCLE.equals(resourceStyle);
	}
	
	/**
	 * Matches COVER_LEFT, COVER_LEFT_CIRCLE and COVER_LEFT_SQUARE, the same set as the string
	 * form.
	 */
	public static boolean isCoverLeftStyles(ResourceStyle resourceStyle){
		return ResourceStyle.COVER_LEFT.equals(resourceStyle) || ResourceStyle.COVER_LEFT_CIRCLE.equals(resourceStyle) || ResourceStyle.COVER_LEFT_SQUARE.equals(resourceStyle);
	}
	
	public static boolean isSlideVertical(ResourceStyle resourceStyle){
		return ResourceStyle.SLIDE_VERTICAL.equals(resourceStyle);
	}
	
	public static boolean isSlideSquare(ResourceStyle resourceStyle){
		return ResourceStyle.SLIDE_SQUARE.equals(resourceStyle);
	}
	
	public static boolean isSlideCircle(ResourceStyle resourceStyle){
		return ResourceStyle.SLIDE_CIRCLE.equals(resourceStyle);
	}
}
