/*
 * Holds one photo, video, music or app entry, tagged by one of the four TYPE_ strings, plus byte
 * counters for a transfer. It can be passed between Android components as a Parcelable. The
 * narrower constructors all chain down to the eleven-argument one, which fills unused fields with
 * null or zero. The size, byte and duration getters format raw numbers through the shared
 * AppUtilityMethods instance. Every construction path, including the Parcel one, sets that
 * instance before any getter can run.
 */
package brinovan.hdscreenrecorder.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

public class FileImage implements Parcelable{
    public static final String TYPE_PHOTO = "TYPE_PHOTO";
    public static final String TYPE_VIDEO = "TYPE_VIDEO";
    public static final String TYPE_MUSIC = "TYPE_MUSIC";
    public static final String TYPE_APP = "TYPE_APP";

    public String fileNameToSave;
    public String fileType;
    public long id;
    public String name;
    public long createdDate;
    public String path;
    public String folderName;
    public long duration;
    public long size;
    public int width, height;
    public boolean isSelected;
    private AppUtilityMethods appUtilityMethods;
    /**
     * Byte counters for a transfer that getPercentage turns into progress; a totalFileBytes of 0
     * yields 0 percent.
     */
    public long totalFileBytes;
    public long transferedFileBytes;


    public String titleTrack;
    public String albumArt;
    public String artist;

    public Drawable appIcon;

    /**
     * Base constructor that every other public constructor reaches; it fetches the formatting
     * helper before assigning fields.
     */
    public FileImage(String fileType, long id, String name, long createdDate, String path, String folderName, long duration, long size, int width, int height, int dummy) {
        appUtilityMethods = AppUtilityMethods.getInstance();
        this.id = id;
        this.name = name;
        this.createdDate = createdDate;
        this.path = path;
        this.folderName = folderName;
        this.duration = duration;
        this.size = size;
        this.fileType = fileType;
        this.width = width;
        this.height = height;
    }
    public FileImage(String fileType, long id, String name, long createdDate, String path, String folderName, long duration, long size, int dummy) {
       // Entries without dimensions get width and height 0.
       this(fileType, id, name, createdDate, path, folderName, duration, size, 0, 0, dummy);
    }
    public FileImage(String fileType, long id, String name, long createdDate, String path, String titleTrack, String albumArt, String artist, long size) {
        // Music entries get a null folderName and zero duration, and the track fields are set
        // after the chain returns.
        this(fileType, id, name, createdDate, path, null, 0, size, 0);
        this.titleTrack = titleTrack;
        this.albumArt = albumArt;
        this.artist = artist;
    }
    public FileImage(String fileType, String name, Drawable icon, String path, long size) {
        // App entries have id and createdDate 0, and they keep the icon as a Drawable object.
        this(fileType, 0, name, 0, path, null, 0, size, 0);
        this.appIcon = icon;
    }
    public FileImage(String fileType, String name, String path, long size) {
        this(fileType, 0, name, 0, path, null, 0, size, 0);
    }
    public FileImage(String fileType, String name, long totalFileBytes, String fileNameToSave, String titleTrack, String artist) {
        // Goes through the music constructor with a null path and albumArt and a size of 0. Size
        // therefore stays 0 while totalFileBytes holds the expected length, and
        // transferedFileBytes starts at 0.
        this(fileType, 0, name, 0, null, titleTrack, null, artist, 0);
        this.totalFileBytes = totalFileBytes;
        this.fileNameToSave = fileNameToSave;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, so this write order must match the read order in the
        // Parcel constructor exactly; only these nine fields are carried.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(createdDate);
        dest.writeString(path);
        dest.writeString(folderName);
        dest.writeLong(size);
        dest.writeString(fileType);
        dest.writeInt(width);
        dest.writeInt(height);
    }
    private FileImage(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them; fields that are not carried keep
        // Java defaults of 0, null or false.
        appUtilityMethods = AppUtilityMethods.getInstance();
        this.id = in.readLong();
        this.name = in.readString();
        this.createdDate = in.readLong();
        this.path = in.readString();
        this.folderName = in.readString();
        this.size = in.readLong();
        this.fileType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public String getDuration() {
        return appUtilityMethods.convertMillisecondsToHours(duration);
    }

    public String getSize() {
        return convertData(size);
    }

    public String getTotalFileBytes() {
        return convertData(totalFileBytes);
    }

    public String getTransferedFileBytes() {
        return convertData(transferedFileBytes);
    }

    public int getPercentage() {
        // Avoids division by zero before the transfer size is known.
        if(this.totalFileBytes == 0) return 0;
        // Multiplies before dividing so integer division keeps precision, e.g. 512 of 2048 bytes
        // gives 51200 / 2048 = 25.
        return (int)(transferedFileBytes*100/totalFileBytes);
    }

    /**
     * Shared by the three byte getters so they all format the same way.
     */
    private String convertData(long sizeInBytes) {
        return appUtilityMethods.getHumanReadableSize(sizeInBytes);
    }

    /**
     * Android uses this to rebuild objects from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<FileImage> CREATOR = new Parcelable.Creator<FileImage>() {
        @Override
        public FileImage createFromParcel(Parcel source) {
            return new FileImage(source);
        }

        @Override
        public FileImage[] newArray(int size) {
            return new FileImage[size];
        }
    };
}
