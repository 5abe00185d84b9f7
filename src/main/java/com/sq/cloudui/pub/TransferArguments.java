/*
 * Carries a source-page name, an id and a Bundle between screens, and supports both Parcelable and
 * Java serialization. Parcel writes and reads keep the order fromPage, id, bundle. Because Bundle
 * is not Serializable, the bundle field is transient, and writeObject and readObject carry it as
 * marshalled Parcel bytes after the default fields. genFragmentArguments stores the object as a
 * Serializable, so it travels by the serialization path.
 */
package com.sq.cloudui.pub;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 页面参数传递
 */
public class TransferArguments implements Serializable, Parcelable {
    private String fromPage;
    private int id;
    /**
     * Transient so that default serialization skips it; the custom writeObject and readObject
     * hooks carry it instead.
     */
    private transient Bundle bundle;

    public TransferArguments(String fromPage, Bundle bundle) {
        this.fromPage = fromPage;
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getFromPage() {
        return fromPage;
    }

    public int getId() {
        return id;
    }

    public void readFromParcel(Parcel in) {
        // Must read in the same order that writeToParcel writes: string, int, bundle.
        fromPage = in.readString();
        id = in.readInt();
        bundle = in.readBundle();
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TransferArguments{" +
                "fromPage='" + fromPage + '\'' +
                ", id=" + id +
                ", bundle =" + bundle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromPage);
        dest.writeInt(id);
        dest.writeBundle(bundle);
    }

    public static final Creator<TransferArguments> CREATOR = new Creator<TransferArguments>() {
        @Override
        public TransferArguments createFromParcel(Parcel source) {
            return new TransferArguments(source);
        }

        @Override
        public TransferArguments[] newArray(int size) {
            return new TransferArguments[size];
        }
    };

    protected TransferArguments(Parcel in) {
        fromPage = in.readString();
        id = in.readInt();
        bundle = in.readBundle();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Marshalled Parcel bytes are meant to be read back only on the same platform version, so
        // this form suits transfer within a running app rather than long-term storage. The Parcel
        // is recycled in finally even when writing fails.
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            out.writeObject(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Expects exactly the byte array written by writeObject. The data position is reset to 0
        // after unmarshall so that readBundle starts at the beginning, and the class loader lets
        // custom values inside the bundle be resolved.
        byte[] data = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            bundle = parcel.readBundle(TransferArguments.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle genFragmentArguments(TransferArguments arguments) {
        Bundle bundle = new Bundle();
        // Callers read the arguments back from the same "launch_args" key.
        bundle.putSerializable("launch_args", arguments);
        return bundle;
    }
}
