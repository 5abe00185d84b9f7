/*
 * Parcelable wrapper that pairs an installed app's PackageInfo with a selection flag and an int
 * progress. Only packageInfo and isSelected go through a Parcel, in that order, so a copy read
 * back from a Parcel always has progress 0.
 */
package com.sq.cloudui.ui.filesync.bean;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsBean implements Parcelable {

    public PackageInfo packageInfo;
    public boolean isSelected;
    public int progress;

    public AppsBean() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; if either side is
     * reordered, the values are read into the wrong fields.
     */
    protected AppsBean(Parcel in) {
        packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(packageInfo, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Creator<AppsBean> CREATOR = new Creator<AppsBean>() {
        @Override
        public AppsBean createFromParcel(Parcel in) {
            return new AppsBean(in);
        }

        @Override
        public AppsBean[] newArray(int size) {
            return new AppsBean[size];
        }
    };
}
