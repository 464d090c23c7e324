/*
 * Holds three strings that a Parcel carries between screens. STHttp fills all three with one
 * document URI.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/** A status file of the granted folder: its document URI, as each screen reads it. */
public class StatusItem implements Parcelable {
    public String path;
    public String filePath;
    public String url;

    public StatusItem() {
    }

    /**
     * The reads must follow writeToParcel's order of path, filePath, url. All three are strings,
     * so a mismatch would swap values without any error.
     */
    protected StatusItem(Parcel in) {
        path = in.readString();
        filePath = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(filePath);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatusItem> CREATOR = new Creator<StatusItem>() {
        @Override
        public StatusItem createFromParcel(Parcel in) {
            return new StatusItem(in);
        }

        @Override
        public StatusItem[] newArray(int size) {
            return new StatusItem[size];
        }
    };
}
