package model;

/** One user found by the search. */
public class UserItem {
    public String pkId;
    public String profileName;
    public String fullName;
    public String imageUrl;
    /**
     * False until set.
     */
    public boolean verified;
}
