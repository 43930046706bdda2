/*
 * Holds a whole carousel ad: a title, the list of CarouselAdItem entries and an expand delay in
 * milliseconds, all filled by Gson. When parcelled it writes the items as a typed list, so each
 * item goes through CarouselAdItem's own writeToParcel and CREATOR.
 */
package com.torvitec.monetize.v2.inappvideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Dto model class for carousel ads.
 */
public class CarouselAdsInfoBean implements Serializable, Parcelable {

    //general schema for ad.
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("ads")
    @Expose
    public List<CarouselAdItem> ads;
    @SerializedName("expandDelayMillis")
    @Expose
    public long expandDelayMillis;

    protected CarouselAdsInfoBean(Parcel in) {
        title = in.readString();
        // Rebuilds every item with CarouselAdItem.CREATOR. This matches the writeTypedList call in
        // writeToParcel, and the two must stay in the same position.
        ads = in.createTypedArrayList(CarouselAdItem.CREATOR);
        expandDelayMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(ads);
        // The long is written last, so the constructor reads it last, after the whole list.
        dest.writeLong(expandDelayMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarouselAdsInfoBean> CREATOR = new Creator<CarouselAdsInfoBean>() {
        @Override
        public CarouselAdsInfoBean createFromParcel(Parcel in) {
            return new CarouselAdsInfoBean(in);
        }

        @Override
        public CarouselAdsInfoBean[] newArray(int size) {
            return new CarouselAdsInfoBean[size];
        }
    };
}
