/*
 * Holds one promoted app's display name, the package name used for its store link, and its icon
 * address, all fixed at construction.
 */
package ween.photolab.magicphotolab.model;

/**
 * One promoted app.
 */
public class AppList {

    public final String appName;
    public final String packageName;
    public final String appIcon;

    public AppList(String appName, String packageName, String appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
    }
}
