package model;

/** One media item of a post to download. */
public class DownloadItem {
    public String url;
    public String namePrefix;
    public String baseName;
    public String extension;

    /**
     * Fields are stored as given; nulls are not checked.
     */
    public DownloadItem(String url, String namePrefix, String baseName, String extension) {
        this.url = url;
        this.namePrefix = namePrefix;
        this.baseName = baseName;
        this.extension = extension;
    }
}
