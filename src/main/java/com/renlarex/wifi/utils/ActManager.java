/*
 * Holds one eagerly created, process-wide list that activities join through regeditAM and leave
 * through unRegeditAM.
 */
package com.renlarex.wifi.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity管理工具
 */
public class ActManager {

    private static ActManager instance = new ActManager();
    private ArrayList<Activity> actList = new ArrayList<Activity>();

    private ActManager() {
    }

    public static ActManager getInstance() {
        return instance;
    }

    public void regeditAM(Activity ac) {
        actList.add(ac);
    }

    public void unRegeditAM(Activity ac) {
        // Removes the first entry equal to ac; an activity that is not listed leaves the list
        // unchanged.
        actList.remove(ac);
    }
}
