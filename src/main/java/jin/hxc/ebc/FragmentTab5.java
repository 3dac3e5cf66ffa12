/*
 * Shows one tab's web page in a WebView, at an address made of webDomain plus a tab path with the
 * stored user name and password appended as query parameters. onCreateView only inflates and keeps
 * the root view, and onActivityCreated then finds the WebView in it, configures it and loads the
 * page. The page can call the InJsObject methods through "jsApp". Link taps go through a
 * WebViewClient: app: links open WebDetailActivity, tel: links place a call once CALL_PHONE is
 * granted, smsto: links open the SMS app, and all other links load in place.
 */
package jin.hxc.ebc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

import jin.hxc.ebc.core.BaseFragment;
import jin.hxc.ebc.util.SPUtils;

public class FragmentTab5 extends BaseFragment {

    private TextView tvTab;
    private String indexUrl;
    private WebView mWebView;
    private View mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mContainer because onActivityCreated looks the WebView up inside it.
        // attachToRoot is false because the fragment manager adds the view itself.
        mContainer = inflater.inflate(R.layout.fragment_tab1, container, false);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No separator is added between webDomain and the tab path, so the two strings are joined
        // exactly as they are.
        indexUrl = webDomain + getString(R.string.url_tab5);
        mWebView = mContainer.findViewById(R.id.webv_tab1);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);//支持javascript
        setting.setSupportZoom(false);
        setting.setDisplayZoomControls(false);                   //不显示webview缩放按钮
        setting.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode makes the page start zoomed out to fit the
        // screen width.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);               //缩放至屏幕的大小
        setting.setDefaultTextEncodingName("UTF-8");         //设置默认为utf-8
        setting.setLoadsImagesAutomatically(true);           //支持自动加载图片

        //自适应屏幕，这样让你的WebView上的内容适应你的手机屏幕的尺寸。NARROW_COLUMNS
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDefaultFontSize(16);
        //设置滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Scripts reach the bridge as window.jsApp, and only methods marked @JavascriptInterface
        // are visible to them.
        mWebView.addJavascriptInterface(new InJsObject(), "jsApp");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch handles the URL itself and the method always returns true, so the
                // WebView never navigates on its own. String.replace turns every "app:" in the URL
                // into "http:", not only the prefix.
                if (url.startsWith("app:")) {
                    Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                    intent.putExtra("url", url.replace("app:", "http:"));
                    startActivity(intent);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    } else {
                        // When the permission is missing, this tap places no call; it only
                        // requests CALL_PHONE with request code 0, so the link has to be tapped
                        // again once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                } else if (url.startsWith("smsto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    // The sms_body extra fills the message text with a fixed string.
                    intent.putExtra("sms_body", "测试短信");
                    startActivity(intent);
                } else {
                    // Any other scheme, http and https included, loads in this same WebView.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // These are the values LoginActivity.SendLogin stored after a login.
        String username = SPUtils.getString(getActivity(), "user_name");
        String pwd = SPUtils.getString(getActivity(), "password");
        //更新url
        String url = MessageFormat.format(indexUrl + "?pnum={0}&pwd={1}", Uri.encode(username), Uri.encode(pwd));
        mWebView.loadUrl(url);
    }

    @Override
    public void fetchData() {
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread, so UI work is
     * posted with runOnUiThread.
     */
    final class InJsObject {

        @JavascriptInterface
        public String GetLocation() {
            // Returns a fixed literal string on every call.
            return "{x:33.33,y:123}";
        }

        @JavascriptInterface
        public void LoadCamera()
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "开始拍照", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
