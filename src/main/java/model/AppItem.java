package model;

/** One app of the stored app list. */
public class AppItem {
    public String name;
    public String description;
    public String icon;
    public String link;
    public String webLink;
    /**
     * Kept as text; parsing it is left to whoever reads it.
     */
    public String color;
}
