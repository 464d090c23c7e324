package model;

import java.util.ArrayList;

/** The result of a user search. */
public interface SearchCallback {
    void onResults(ArrayList<UserItem> list);

    /**
     * Reported instead of onResults when the search fails.
     */
    void onFailure();
}
