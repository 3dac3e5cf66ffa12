/*
 * One static receiver instance listens for connectivity broadcasts and fans each change out to a
 * shared observer list. A connected type of None is reported as a disconnect, and any other type
 * as a connect with that type. Registering the receiver and registering observers are separate
 * calls.
 */
package jin.hxc.ebc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.litesuits.common.assist.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络状态变化，并通知注册的观察者
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

    /**
     * ArrayList keeps duplicates: an observer added twice is told twice and has to be removed
     * twice, and entries stay referenced until they are removed.
     */
    private final List<NetStateChangeObserver> mObservers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Network.NetWorkType networkType = Network.getConnectedType(context);
        for (NetStateChangeObserver observer : mObservers) {
            if (networkType == Network.NetWorkType.None) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(networkType);
            }
        }
    }

    public static void registerReceiver(Context context) {
        context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context) {
        // Android throws IllegalArgumentException if the receiver is not registered.
        context.unregisterReceiver(INSTANCE);
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        INSTANCE.mObservers.add(observer);
    }

    public static void unregisterObserver(NetStateChangeObserver observer) {
        INSTANCE.mObservers.remove(observer);
    }
}
