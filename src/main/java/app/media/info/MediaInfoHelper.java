package app.media.info;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyleUtil;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MediaInfoHelper {

    public static String getArtistName(Album album) {
        OnlineResource artist = album.getArtist();
        if (artist != null) {
            return artist.getName();
        } else {
            return null;
        }
    }

    /**
     * Picks the poster that best fits the given size. When orDefault is set,
     * the first poster is used if no better one is found.
     */
    public static Poster pickPoster(List<Poster> posters, int width, int height, boolean orDefault) {
        if (posters == null || posters.size() == 0) {
            return null;
        }

        //only one, use it;
        if (orDefault && posters.size() == 1) {
            return posters.get(0);
        }

        //first find out the nearset one.
        Poster ret = pickNearestPoster(posters, width, height);
        if (null != ret) {
            return ret;
        }

        // Pick up a loose one.
        ret = pickLoosePoster(posters, width, height);
        if (null != ret) {
            return ret;
        }

        // Returns the first one.
        if (orDefault && posters.size() >= 1) {
            return posters.get(0);
        }

        return null;
    }

    /**
     * Picks a poster with exactly the expected size, or among posters with nearly
     * the same aspect ratio the one closest in area.
     *
     * @param posters a list of poster images,but they may have different dimensions
     * @param width expect width
     * @param height expect height
     * @return the matching poster, or null
     */
    public static Poster pickNearestPoster(List<Poster> posters,int width,int height){
        // Aspect ratios must differ by less than 0.05, e.g. 1.78 and 1.76 match, 1.78 and 1.70 do
        // not.
        double r = 0.05;
        List<Poster> aspectRatioPosters = new LinkedList<>();
        for (Poster p : posters) {
            int ph=p.getHeight();
            int pw=p.getWidth();

            // An exact size match returns at once, even before later posters are looked at.
            if(ph==height&&pw==width){
                return p;
            }

            // A size of -1 is skipped. A zero height gives an infinite or NaN ratio, which never
            // passes the ratio test.
            if(ph==-1||pw==-1)continue;

            float pr = (float)pw / (float)ph;
            float dr =  (float)width / (float) height;
            if(Math.abs(pr - dr) < r){
                aspectRatioPosters.add(p);
            }
        }
        
        if (aspectRatioPosters.size() == 1) {
            return aspectRatioPosters.get(0);
        } else if (aspectRatioPosters.size() > 1) {
            // try to find out the nearest in size.
            Poster d = new Poster();
            d.setWidth(width);
            d.setHeight(height);

            // The requested size is added as a marker and sorted by area among the candidates. Its
            // neighbours are then the nearest smaller and nearest larger poster.
            aspectRatioPosters.add(d);
            Collections.sort(aspectRatioPosters,
                    (Poster lhs, Poster rhs) -> compareArea(lhs, rhs)
            );

            int index = -1;
            for (int i = 0; i < aspectRatioPosters.size(); i++) {
                // Identity comparison, since d is a fresh object and no poster can be the same
                // instance.
                if (aspectRatioPosters.get(i) == d) {
                    index = i;
                    break;
                }
            }
            // Every candidate is at least as large as requested, so the smallest one is returned.
            if (index == 0) {
                return aspectRatioPosters.get(1);
            }
            // Every candidate is smaller than requested, so the largest one is returned.
            if (index == aspectRatioPosters.size() - 1) {
                return aspectRatioPosters.get(aspectRatioPosters.size() - 2);
            }
            Poster p1 = aspectRatioPosters.get(index - 1);
            Poster p2 = aspectRatioPosters.get(index + 1);

            float f = (float) (width * height);
            // Compares the two area ratios and takes the smaller one. For example, with a request
            // of 100x100 (10000), 80x80 gives 10000/6400 = 1.56 and 120x120 gives 14400/10000 =
            // 1.44, so the 120x120 poster wins.
            if (f / (p1.getWidth() * p1.getHeight()) < (p2.getWidth() * p2.getHeight()) / f) {
                return p1;
            } else {
                return p2;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Looser variant of pickNearestPoster: among posters with roughly the same
     * aspect ratio, picks the one whose aspect ratio is closest.
     *
     * @param posters a list of poster images
     * @param width expect width
     * @param height expect height
     * @return the matching poster, or null
     */
    public static Poster pickLoosePoster(List<Poster> posters,int width,int height) {
        // The tolerance is five times that of pickNearestPoster, so ratios within 0.25 qualify.
        float r = 0.25f;
        List<Poster> aspectRatioPosters = new LinkedList<>();
        for (Poster p : posters) {
            int ph=p.getHeight();
            int pw=p.getWidth();

            if(ph==height&&pw==width){
                return p;
            }

            if(ph==-1||pw==-1)continue;

            float pr = (float)pw / (float)ph;
            float dr =  (float)width / (float) height;
            if(Math.abs(pr - dr) < r){
                aspectRatioPosters.add(p);
            }
        }

        if (aspectRatioPosters.size() == 1) {
            return aspectRatioPosters.get(0);
        } else if (aspectRatioPosters.size() > 1) {// finding out one with the nearest aspect ratio.
            // Closest ratio first. Posters with equal ratio gaps keep their original order.
            Collections.sort(aspectRatioPosters,(Poster lhs, Poster rhs) -> compareAspectDiff(height, width, lhs, rhs));
            return aspectRatioPosters.get(0);
        } 

        return null;
    }

    public static String getPosterUrl (List<Poster> posters, int width, int height, boolean orDefault) {
        Poster poster = MediaInfoHelper.pickPoster(posters, width, height, orDefault);
        return poster == null ? null : poster.getUrl();
    }

    public static String getComposerNames(Album album) {
        String composerNames = CollectionUtils.join(album.getComposerName(), ", ");
        // An empty join is turned into null, so callers can fall back to the artist.
        if (!TextUtils.isEmpty(composerNames)) {
            return composerNames;
        }
        return null;
    }


    /**
     * Returns the composer names, or the artist name if there are none.
     *
     * @param album
     * @return credit name
     */
    public static String getCreditName(Album album) {
        String creditName = getComposerNames(album);
        if (!TextUtils.isEmpty(creditName)) {
            return creditName;
        }
        return getArtistName(album);
    }

    /**
     * 拼接信息，依次是genres的第一项、director的第一项，再拼接年份
     * 如果年份为0或者无法格式化，则不显示年份
     *
     * @param genres ，传入media的分类
     * @param director，传入导演信息
     * @param year ，传入年份
     */
    public static String buildInfoText(List<String> genres,List<String> director,String year){
        StringBuilder infoBuilder = new StringBuilder();
        appendFirstItem(genres,infoBuilder);
        appendFirstItem(director,infoBuilder);
        appendOrTrim(year,infoBuilder);
        return infoBuilder.toString();
    }

    //进行数据拼接
    private static void appendFirstItem(List<String> info,StringBuilder builder){
        if(info!=null){
            // At most one item, the first, is ever appended.
            int count  = Math.min(info.size(),1);
            for (int i = 0; i < count; i++) {
                String tmp = info.get(i);
                // A null first entry appends the text "null".
                builder.append(tmp);
                builder.append(",");
                builder.append(" ");
            }
        }
    }

    private static void appendOrTrim(String y, StringBuilder yearBuilder){
        String year = DateFormatUtil.formatYear(y);
        // The "0" check is on the raw input, and the empty check is on the formatted year.
        if(TextUtils.isEmpty(year)||"0".equals(y)){
            // Removes the trailing comma and leaves its space, e.g. "Drama, Nolan, " becomes
            // "Drama, Nolan ". An empty builder gives -2 and is left as it is.
            int lastBlankIndex = yearBuilder.toString().length() - 2;
            if(lastBlankIndex>=0)
            yearBuilder.deleteCharAt(lastBlankIndex);
        }else{
            yearBuilder.append(year);
        }
    }

    private static int compareArea(Poster l,Poster r){
        // Subtraction comparator, smaller area first.
        return l.getWidth()*l.getHeight()-r.getHeight()*r.getWidth();
    }

    private static int compareAspectDiff(int h,int w,Poster l,Poster r){
        // Compares the plain aspect ratio gaps, so poster size does not affect the order.
        return Float.compare(Math.abs((float) l.getWidth() / l.getHeight() - (float) w / h),
                Math.abs((float) r.getWidth() / r.getHeight() - (float) w / h));
    }

    public static String getAlbumSubtitle(Album album, String cardSelector) {
        if (album == null) {
            return null;
        }
        // Slider cards show no subtitle.
        if (ResourceStyleUtil.isSliderStyle(cardSelector)) {
            return null;
        }
        return getCreditName(album);
    }

    public static String getPlayListCount(PlayList playList, String cardSelector) {
        if (playList == null) {
            return null;
        }
        if (ResourceStyleUtil.isSliderStyle(cardSelector)) {
            return null;
        }
        return playList.getVideoCountString();
    }

    public static String getPlayListTitle(PlayList playList, String cardSelector) {
        if (playList == null) {
            return null;
        }
        if (ResourceStyleUtil.isSliderStyle(cardSelector)) {
            return null;
        }
        return playList.getName();
    }

    public static boolean isStyleFour(int style) {
        return style == 4;
    }

    public static String getOfflineValue() {
        return "offline";
    }

    public static boolean isOfflineStyle(String cardSelector) {
        // Case-insensitive. A null cardSelector gives false.
        return getOfflineValue().equalsIgnoreCase(cardSelector);
    }
}
