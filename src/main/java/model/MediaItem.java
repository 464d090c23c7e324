/*
 * Holds a saved file's path, name and picture flag, written to a Parcel and read back from one so
 * it can travel in an Intent between screens.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/** A saved file, handed between the saved-media screens. */
public class MediaItem implements Parcelable {
    public String path;
    public String name;
    public boolean picture;

    public MediaItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Swapping the two string reads
     * would silently exchange path and name. The flag travels as a byte: 1 for true, 0 for false.
     */
    protected MediaItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        picture = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (picture ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
