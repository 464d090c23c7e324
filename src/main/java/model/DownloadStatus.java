package model;

/** How a download run ended: done, failed, or cancelled by the user. */
public enum DownloadStatus {
    /**
     * NO is a failure; USER_NO is a cancel by the user.
     */
    YES, NO, USER_NO
}
