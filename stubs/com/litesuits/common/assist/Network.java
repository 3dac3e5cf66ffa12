/*
 * Stand-in for com.litesuits.common.assist.Network of the android-common library, which no registry here serves.
 * Only what this app calls, written from its callers: whether there is a network and of what kind,
 * read from ConnectivityManager's active network.
 */
package com.litesuits.common.assist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    public enum NetWorkType {
        None, Wifi, Mobile, Other
    }

    public static boolean isConnected(Context context) {
        return getConnectedType(context) != NetWorkType.None;
    }

    public static NetWorkType getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkType.None;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetWorkType.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return NetWorkType.Mobile;
            default:
                return NetWorkType.Other;
        }
    }
}
