/*
 * Parcelable holder that pairs an installed package's PackageInfo with a selection flag and a
 * progress value, so lists of apps can be passed between Android components.
 */
package com.sq.cloudui.ui.telribex.bean;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsBean implements Parcelable {

    public int progress;
    public PackageInfo packageInfo;
    public boolean isSelected;

    public AppsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor must handle the same fields in the same order:
        // packageInfo, then isSelected as one byte where non-zero means true.
        dest.writeParcelable(packageInfo, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    protected AppsBean(Parcel in) {
        this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<AppsBean> CREATOR = new Creator<AppsBean>() {
        @Override
        public AppsBean createFromParcel(Parcel source) {
            return new AppsBean(source);
        }

        @Override
        public AppsBean[] newArray(int size) {
            return new AppsBean[size];
        }
    };
}
