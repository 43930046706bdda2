/*
 * Holds one item of a carousel ad. Gson fills the annotated fields from the JSON keys given in
 * each @SerializedName, and three runtime booleans record display state outside that schema. The
 * item is also Parcelable: writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.torvitec.monetize.v2.inappvideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Dto model class for carousel ad item.
 */
public class CarouselAdItem implements Serializable, Parcelable {

    public static final String TYPE = "inFeedCarouselAd";

    //item schema
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("skuId")
    @Expose
    public String skuId;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("originalPrice")
    @Expose
    public String originalPrice;
    @SerializedName("ctaText")
    @Expose
    public String ctaText;
    @SerializedName("cta")
    @Expose
    public String cta;
    @SerializedName("impressionTrackerUrls")
    @Expose
    public List<String> impressionTrackerUrls;
    @SerializedName("clickTrackerUrls")
    @Expose
    public List<String> clickTrackerUrls;

    //runtime fields
    public boolean disabled;
    public boolean impressed;
    public boolean clicked;

    /**
     * Reads fields strictly in the order writeToParcel wrote them, because a Parcel has no field
     * names and a mismatch shifts every later value. A tracker list written as null comes back as
     * null from createStringArrayList, not as an empty list.
     */
    protected CarouselAdItem(Parcel in) {
        id = in.readString();
        skuId = in.readString();
        image = in.readString();
        name = in.readString();
        originalPrice = in.readString();
        ctaText = in.readString();
        cta = in.readString();
        impressionTrackerUrls = in.createStringArrayList();
        clickTrackerUrls = in.createStringArrayList();
        // Any byte other than 1 reads as false, so the 1/0 encoding in writeToParcel must stay in
        // step with these checks.
        disabled = in.readByte() == 1;
        impressed = in.readByte() == 1;
        clicked = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or reordered here must be added or reordered the same way in the Parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(skuId);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(originalPrice);
        dest.writeString(ctaText);
        dest.writeString(cta);
        dest.writeStringList(impressionTrackerUrls);
        dest.writeStringList(clickTrackerUrls);
        // Booleans are packed as single bytes: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (impressed ? 1 : 0));
        dest.writeByte((byte) (clicked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild the item from a parcel, and
     * CarouselAdsInfoBean uses it to rebuild each element of its list.
     */
    public static final Creator<CarouselAdItem> CREATOR = new Creator<CarouselAdItem>() {
        @Override
        public CarouselAdItem createFromParcel(Parcel in) {
            return new CarouselAdItem(in);
        }

        @Override
        public CarouselAdItem[] newArray(int size) {
            return new CarouselAdItem[size];
        }
    };
}
