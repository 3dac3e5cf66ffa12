/*
 * Hosts the main screen: a title bar, a bottom bar of five tabs, and a container that holds the
 * current tab's fragment. initData builds the TabItem list, gives it to TabLayout with this
 * activity as the listener, then shows tab 0 by calling onTabClick directly. Each tab click sets
 * the title, creates a new fragment by reflection and replaces the container's content.
 * onNewIntent handles exit and logout requests sent back to this activity, and Back closes it only
 * when pressed twice within two seconds.
 */
package jin.hxc.ebc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import jin.hxc.ebc.core.BaseActivity;
import jin.hxc.ebc.core.BaseFragment;
import jin.hxc.ebc.util.SPUtils;
import jin.hxc.ebc.widget.TabItem;
import jin.hxc.ebc.widget.TabLayout;

public class IndexActivity extends BaseActivity implements TabLayout.OnTabClickListener {
    private TabLayout mTabLayout;
    /**
     * Boolean extra keys that onNewIntent reads from intents delivered to this running activity.
     */
    public static final String TAG_EXIT = "exit";
    public static final String TAG_LOGOUT = "logout";
    /**
     * Builds a tab's fragment by position through its class's no-argument constructor. If
     * reflection fails, getItem returns the fragment field instead.
     */
    public class FragAdapter extends FragmentPagerAdapter {
        public FragAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            try {
                // newInstance needs an accessible no-argument constructor; otherwise one of the
                // two exceptions below is thrown.
                return tabs.get(position).tagFragmentClz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    private ViewPager mViewPager;
    private FrameLayout layoutContainer;
    private String[] tabLabels;
    BaseFragment fragment;
    private ArrayList<TabItem> tabs;
    private ImageView imgvBack;
    private TextView tvTitle;
    private ImageView imgvAction;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_index);
        // Tints both the status bar and the navigation bar with the title bar's background color.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.title_layout_bg));
        initView();
        initData();
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.vpage_pages);
        imgvBack = findViewById(R.id.imgv_back);
        tvTitle = findViewById(R.id.tv_title);
        layoutContainer = findViewById(R.id.layout_pages);
        imgvAction = findViewById(R.id.tv_action);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        imgvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexActivity.this, PersonalActivity.class));
            }
        });
        tabs = new ArrayList<TabItem>();
        tabs.add(new TabItem(R.drawable.selector_tab_1, R.string.tab_label_1, FragmentTab1.class));
        tabs.add(new TabItem(R.drawable.selector_tab_2, R.string.tab_label_2, FragmentTab2.class));
        tabs.add(new TabItem(R.drawable.selector_tab_3, R.string.tab_label_3, FragmentTab3.class));
        tabs.add(new TabItem(R.drawable.selector_tab_4, R.string.tab_label_4, FragmentTab4.class));
        tabs.add(new TabItem(R.drawable.selector_tab_5, R.string.tab_label_5, FragmentTab5.class));
        mTabLayout.initData(tabs, this);
        mTabLayout.setCurrentTab(0);
        // setCurrentTab only marks the tab. Calling onTabClick is what sets the title and loads
        // the first fragment.
        onTabClick(tabs.get(0));
    }

    @Override
    public void onTabClick(TabItem tabItem) {
       tvTitle.setText(tabItem.labelResId);
        try {
            // A new fragment is made on every click, so a tab does not keep its state across
            // switches, and replace removes the fragment shown before.
            BaseFragment fragment = tabItem.tagFragmentClz.newInstance();
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
            // but the change may then be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_pages, fragment).commitAllowingStateLoss();
            // Keeps the tab bar selection in step with the fragment now shown.
            mTabLayout.setCurrentTab(tabs.indexOf(tabItem));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            //判断是否是退出应用程序
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                // finish does not return from this method, so the logout check below still runs.
                // If both extras are true, LoginActivity is started as well.
                finish();
            }
            //判断是否是注销登录
            boolean isReLogin = intent.getBooleanExtra(TAG_LOGOUT, false);
            if (isReLogin) {
                // With the stored user name removed, LoginActivity shows the login page instead of
                // jumping straight back here.
                SPUtils.removeKey(this,"user_name");
                SPUtils.removeKey(this,"password");
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
            }
        }
    }

    /**
     * True during the two seconds after the first Back press.
     */
    private boolean mIsExit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mIsExit = true;
                // The Handler posts to the main thread and clears the flag after 2000 ms, so only
                // a second press inside that window finishes the activity.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }
            // Back is consumed here so the default handling does not close the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }
}
