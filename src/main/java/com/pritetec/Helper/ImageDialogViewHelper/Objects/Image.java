package com.pritetec.Helper.ImageDialogViewHelper.Objects;

/**
 * One picture for ImageDialogViewHelper: its title, its URL and a description (callers pass "").
 */
public class Image {
    private String title;
    private String url;
    private String description;

    public Image(String title, String url, String description) {
        this.title = title;
        this.url = url;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
