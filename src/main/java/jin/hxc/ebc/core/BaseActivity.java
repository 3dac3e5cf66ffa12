/*
 * Common base for the app's activities. onCreate reads the site address, optionally joins the
 * network observers, warns once when offline, and then hands over to onCreateView for the
 * subclass's layout.
 */
package jin.hxc.ebc.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.litesuits.common.assist.Network;

import jin.hxc.ebc.R;
import jin.hxc.ebc.network.NetStateChangeObserver;
import jin.hxc.ebc.network.NetStateChangeReceiver;

/**
 * Activity 基类
 */
public class BaseActivity extends FragmentActivity implements NetStateChangeObserver {

    /**
     * getClass makes the tag the concrete subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();

    //后台网站地址
    protected String webDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webDomain = getString(R.string.web_domain);
        // Observer callbacks arrive only while the shared receiver itself is registered through
        // NetStateChangeReceiver.registerReceiver.
        if (needRegisterNetworkChangeObserver()) {
            NetStateChangeReceiver.registerObserver(this);
        }
        if (needCheckNet() && !Network.isConnected(this)) {
            Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        // Runs last, so webDomain is already set for the subclass; an offline warning does not
        // stop the layout from loading.
        onCreateView(savedInstanceState);
    }

    /**
     * 子类在这里加载界面
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    /**
     * 是否需要监听网络变化
     */
    protected boolean needRegisterNetworkChangeObserver() {
        return false;
    }

    /**
     * 打开时是否检查网络
     */
    protected boolean needCheckNet() {
        return true;
    }

    @Override
    public void onNetDisconnected() {
        Toast.makeText(this, "网络已断开", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetConnected(Network.NetWorkType networkType) {
    }

    @Override
    protected void onDestroy() {
        // Must give the same answer as it did in onCreate, or the observer list keeps a stale
        // entry or loses one it never got.
        if (needRegisterNetworkChangeObserver()) {
            NetStateChangeReceiver.unregisterObserver(this);
        }
        super.onDestroy();
    }
}
