/*
 * Replaces the maker's library com.midedor.baselib (not served): one app of the promotion feed,
 * its icon given by an ImageCache tag.
 */
package com.midedor.baselib.model;

public class AppItem {

    private String packageName;
    private String name;
    private String iconUrl;

    public AppItem(String packageName, String name, String iconUrl) {
        this.packageName = packageName;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
