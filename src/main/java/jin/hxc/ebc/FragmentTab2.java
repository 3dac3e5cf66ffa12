/*
 * Shows one web tab whose page comes from webDomain plus the url_tab2 string, with the saved user
 * name and password added as query parameters. The WebView is set up for scripts and fit-to-width
 * layout, and its WebViewClient takes over each link tap. app: links open WebDetailActivity with
 * the scheme turned into http:, tel: and smsto: links start calls or messages, and any other link
 * stays in this WebView. Page scripts reach the app through jsApp.
 */
package jin.hxc.ebc;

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

public class FragmentTab2 extends BaseFragment {

    /**
     * Kept from onCreateView so onActivityCreated can find the WebView inside it.
     */
    private View mContainer;

    private TextView tvTab;

    private WebView mWebView;

    private String indexUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment_tab1 layout; the WebView is then found by the webv_tab1 id.
        mContainer = inflater.inflate(R.layout.fragment_tab1, container, false);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        indexUrl = webDomain + getString(R.string.url_tab2);
        mWebView = mContainer.findViewById(R.id.webv_tab1);
        // 让WebView支持JavaScript脚本
        WebSettings setting = mWebView.getSettings();
        // Required for page scripts and for the jsApp object to be callable.
        setting.setJavaScriptEnabled(true);
        // Zoom is turned off here, and the next two lines hide and disable the zoom controls.
        setting.setSupportZoom(false);
        setting.setDisplayZoomControls(false);
        setting.setBuiltInZoomControls(false);
        // The page's viewport width is used, and the next line zooms out to show the full width on
        // first load.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLoadsImagesAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDefaultFontSize(16);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Only the @JavascriptInterface methods of InJsObject are visible to scripts, as
        // window.jsApp.
        mWebView.addJavascriptInterface(new InJsObject(),"jsApp");
        mWebView.setWebViewClient(new WebViewClient(){
            // Returning true on every path stops the WebView from navigating on its own; the last
            // branch loads the link here itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果希望点击链接继续在当前浏览器中响应
                // 而不是新开Android的系统浏览器中响应

                if (url.startsWith("app:")) {
                    Intent intent = new Intent(getActivity(),WebDetailActivity.class);
                    intent.putExtra("url", url.replace("app:","http:"));
                    startActivity(intent);
                } else if (url.startsWith("tel:")) {
                    // 直接拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    } else {
                        // If CALL_PHONE is missing, nothing is dialed; the permission is only
                        // requested with request code 0.
                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 0);
                    }
                } else if (url.startsWith("smsto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    // The recipient comes from the smsto: URI and the message body from this
                    // extra.
                    intent.putExtra("sms_body", "测试短信");
                    startActivity(intent);
                } else
                    view.loadUrl(url);
                return true;
            }
        });

        // Both methods only call the default implementation.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView web, String title) {
                super.onReceivedTitle(web, title);
            }
        });

        String username = SPUtils.getString(getActivity(), "user_name");
        String pwd = SPUtils.getString(getActivity(), "password");
        // The string is a MessageFormat pattern, so braces or single quotes in indexUrl would be
        // read as format syntax. Values are URI-encoded first: "x&y" becomes x%26y, so it cannot
        // split the query.
        String url = MessageFormat.format(indexUrl + "?pnum={0}&pwd={1}", Uri.encode(username), Uri.encode(pwd));
        mWebView.loadUrl(url);
    }

    @Override
    public void fetchData() {

    }


    final class InJsObject {
        @JavascriptInterface
        public String GetLocation() {
            // The same fixed text is returned on every call.
            return "{x:33.33,y:123}";
        }

        @JavascriptInterface
        public void LoadCamera() {
            // WebView calls interface methods on a background thread, so the toast is posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),"开始拍照",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
