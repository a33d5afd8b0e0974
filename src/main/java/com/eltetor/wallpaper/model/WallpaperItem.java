/*
 * Holds one wallpaper entry for the list: its display name, description text and thumbnail
 * drawable resource id, all set once in the constructor. A selection flag starts false and changes
 * only through setSelected.
 */
package com.eltetor.wallpaper.model;

public class WallpaperItem {
    private String name;
    private String description;
    private int thumbnailRes;
    private boolean selected;

    public WallpaperItem(String name, String description, int thumbnailRes) {
        this.name = name;
        this.description = description;
        this.thumbnailRes = thumbnailRes;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }
}
