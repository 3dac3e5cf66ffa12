/*
 * Callbacks that NetStateChangeReceiver makes on each connectivity change.
 */
package jin.hxc.ebc.network;

import com.litesuits.common.assist.Network;

/**
 * 网络状态变化的观察者
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(Network.NetWorkType networkType);
}
