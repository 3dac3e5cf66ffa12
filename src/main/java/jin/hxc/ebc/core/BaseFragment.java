/*
 * Base fragment that reads the site address on attach and asks for fresh data each time the
 * fragment starts.
 */
package jin.hxc.ebc.core;

import android.content.Context;
import android.support.v4.app.Fragment;

import jin.hxc.ebc.R;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    //后台网站地址
    protected String webDomain;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        webDomain = context.getString(R.string.web_domain);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after every return to the screen, so fetchData must cope with
        // repeated calls.
        fetchData();
    }

    /**
     * 页面显示时加载数据
     */
    public abstract void fetchData();
}
