/*
 * Holds one cell of the sound grid: a title, a raw sound resource, a charge mode and an image
 * resource, plus public flags for ad cells and play state. Only the four private fields go through
 * a parcel, written and read in the same order. A copy sent in an Intent therefore loses isAd,
 * nativeAd, currentSource and isPlaying. getId turns the sound resource into its entry name
 * through the running application's resources.
 */
package com.qualavan.sleep.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.qualavan.sleep.app.SleepApplication;

/**
 * One sound of the grid, or an ad cell when isAd is set. Only title, sound, charge mode and image
 * travel in a parcel.
 */
public class RingtoneInfo implements Parcelable {

    private String title;
    private int resId;
    private int chargeMode;
    private int image;

    public boolean isAd;
    public UnifiedNativeAd nativeAd;
    public boolean currentSource;
    public boolean isPlaying;

    public RingtoneInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected RingtoneInfo(Parcel in) {
        title = in.readString();
        resId = in.readInt();
        chargeMode = in.readInt();
        image = in.readInt();
    }

    public static final Creator<RingtoneInfo> CREATOR = new Creator<RingtoneInfo>() {
        @Override
        public RingtoneInfo createFromParcel(Parcel in) {
            return new RingtoneInfo(in);
        }

        @Override
        public RingtoneInfo[] newArray(int size) {
            return new RingtoneInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(resId);
        dest.writeInt(chargeMode);
        dest.writeInt(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sound resource's name, such as "music_pubu", which stays the same across builds.
     */
    public String getId() {
        // Needs the application instance to exist; an id that is not a resource, such as 0, makes
        // getResourceEntryName throw Resources.NotFoundException.
        return SleepApplication.currentApplication().getResources().getResourceEntryName(resId);
    }

    public boolean isSelfPath(int resId) {
        // Compares only the sound resource, so entries with different titles but the same sound
        // match.
        return this.resId == resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
