/*
 * Holds one list entry: its title, its raw sound resource id, and package-visible playing and
 * expanded flags.
 */
package com.free.iring.newtones.best.tuneapps;

public class RingtoneItem {

    String title;
    int resId;
    boolean playing;
    boolean expanded;

    public RingtoneItem(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }
}
