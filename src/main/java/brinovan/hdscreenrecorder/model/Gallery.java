/*
 * Represents one gallery image by id, path and last-modified time, with a selection flag, and
 * implements Parcelable so lists of images can pass between components. All four fields, including
 * the selection flag, survive a Parcel round trip.
 */
package brinovan.hdscreenrecorder.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Gallery implements Parcelable {


    private long lastModified;
    private int imgId;
    private String imgPath;
    public boolean isSelected;

    public Gallery(int id, long lastModified, String imgPath) {
        this.imgId = id;
        this.imgPath = imgPath;
        this.lastModified = lastModified;
    }

    protected Gallery(Parcel in) {
        imgId = in.readInt();
        imgPath = in.readString();
        lastModified = in.readLong();
        // The boolean travels as a byte, so any nonzero byte reads back as true; the read order
        // must match writeToParcel.
        isSelected = in.readByte() != 0;
    }

    public int getImgId() {
        return imgId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imgId);
        dest.writeString(imgPath);
        dest.writeLong(lastModified);
        // Writes 1 for selected and 0 otherwise.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
