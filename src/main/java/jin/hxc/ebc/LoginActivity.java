/*
 * Decides where the app goes at start and shows the web login page. onCreateView sends first-time
 * users to GuideActivity and goes straight to IndexActivity when a user name is stored. Otherwise
 * it loads loginUrl into a WebView with JavaScript enabled. The page sends credentials through the
 * "jsApp" bridge, and SendLogin stores them and opens IndexActivity. The network callbacks from
 * BaseActivity switch between an error page and the login page, and onDestroy tears the WebView
 * down.
 */
package jin.hxc.ebc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.litesuits.common.assist.Network;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import jin.hxc.ebc.core.BaseActivity;
import jin.hxc.ebc.util.SPUtils;

public class LoginActivity extends BaseActivity {

    /**
     * Stays null when onCreateView redirects without inflating the layout, which is why onDestroy
     * checks it.
     */
    private WebView htmlWebView;
    private String loginUrl;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        //第一次打开先进入引导页
        if (SPUtils.getBoolean(this, "first_open", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            // Returning here skips setContentView entirely.
            return;
        }
        //判断SharedPreference是否有保存好的用户名和密码
        String username = SPUtils.getString(this, "user_name");
        //不为空则跳转到主框架
        if (!TextUtils.isEmpty(username)) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_login);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.white));
            loginUrl = webDomain + getResources().getString(R.string.url_login);
            initView();
            initData();
        }
    }


    private void initView() {
        htmlWebView = findViewById(R.id.webv_html);
    }

    /**
     * 请求网络
     */
    private void initData() {
        WebSettings setting = htmlWebView.getSettings();
        setting.setJavaScriptEnabled(true);//支持javascript
        setting.setSupportZoom(false);
        setting.setDisplayZoomControls(false);                   //不显示webview缩放按钮
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);               //缩放至屏幕的大小
        setting.setDefaultTextEncodingName("UTF-8");         //设置默认为utf-8
        setting.setLoadsImagesAutomatically(true);           //支持自动加载图片

        //自适应屏幕，这样让你的WebView上的内容适应你的手机屏幕的尺寸。NARROW_COLUMNS
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDefaultFontSize(16);
        //设置滚动条样式
        htmlWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        htmlWebView.addJavascriptInterface(new InJsObject(), "jsApp");

        htmlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, error pages included, opens in this same WebView.
                view.loadUrl(url);
                return true;
            }

            //重写onReceivedError,这个方法会在请求页面报错时调用（android 6.0以上）
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.v("setWebViewClient", "onReceivedError");
            }

            //加载网络失败页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v("setWebViewClient", "onReceivedError_old");
                // The web_error_page string resource is loaded as a URL to replace the failed
                // page.
                view.loadUrl(getString(R.string.web_error_page));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v("setWebViewClient", "onPageFinished:" + url);
            }
        });

        htmlWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 接收到页面标题
                super.onReceivedTitle(view, title);
            }
        });
        htmlWebView.loadUrl(loginUrl);
    }

    /**
     * The WebView calls these methods on a background thread, so loading pages and starting
     * activities are posted to the UI thread.
     */
    final class InJsObject {
        @JavascriptInterface
        public void ReloadPage() {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    htmlWebView.loadUrl(loginUrl);
                }
            });
        }

        @JavascriptInterface
        public void SendLogin(String username, String pwd) {
            //登录用户名
            SPUtils.putString(LoginActivity.this, "user_name", username);
            //初始密码
            SPUtils.putString(LoginActivity.this, "password", pwd);
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, IndexActivity.class));
                    // finish removes the login screen from the back stack.
                    LoginActivity.this.finish();
                }
            });
        }
    }

    //释放WebView
    @Override
    protected void onDestroy() {
        if (htmlWebView != null) {
            // The steps run in order: empty content stops the current page, the history is
            // cleared, the WebView is detached from its parent, then destroyed. removeView needs
            // the WebView to still have a parent.
            htmlWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            htmlWebView.clearHistory();
            ((ViewGroup) htmlWebView.getParent()).removeView(htmlWebView);
            htmlWebView.destroy();
            // Setting the field to null marks the WebView as released.
            htmlWebView = null;
        }
        super.onDestroy();
    }

    /**
     * True during the two seconds after the first Back press. A second press inside that window
     * finishes the activity.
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
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }
            // Back is consumed so the default handling does not close the activity on the first
            // press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }

    @Override
    protected boolean needCheckNet() {
        return false;
    }

    @Override
    public void onNetDisconnected() {
        htmlWebView.loadUrl(getString(R.string.web_error_page));
    }

    @Override
    public void onNetConnected(Network.NetWorkType networkType) {
        // Reloads the login page from the start, not the last URL that was shown.
        htmlWebView.loadUrl(loginUrl);
    }
}
