/*
 * Registers the network-state receiver when the application starts and unregisters it in
 * onTerminate, and exposes a connectivity check through Network.isConnected for the rest of the
 * app.
 */
package jin.hxc.ebc.core;

import android.app.Application;

import com.litesuits.common.assist.Network;

import jin.hxc.ebc.network.NetStateChangeReceiver;

/**
 * @类说明: Application入口
 */
public class MyApplication extends Application {

    // 是否连接网络
    public boolean isNetConnected() {
        return Network.isConnected(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetStateChangeReceiver.registerReceiver(this);
    }

    @Override
    public void onTerminate() {
        NetStateChangeReceiver.unregisterReceiver(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
