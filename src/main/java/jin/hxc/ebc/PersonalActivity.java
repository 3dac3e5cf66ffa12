/*
 * Shows the logged-in user's center page in a WebView and connects that page to native screens.
 * initData loads the page with the stored user name and password as query parameters. It sends
 * app:, tel: and smsto: links to native intents and exposes InJsObject to the page's JavaScript as
 * jsApp. When the page asks for a file, UploadWebChromeClient stores the WebView callback in
 * mUploadFile or mUploadFileAboveL and opens an image picker. onActivityResult then passes the
 * picked URI back through whichever callback is pending and clears it.
 */
package jin.hxc.ebc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.MessageFormat;

import jin.hxc.ebc.core.BaseActivity;
import jin.hxc.ebc.util.SPUtils;

public class PersonalActivity extends BaseActivity {

    private WebView htmlWebView;
    private ImageView backImgView;
    private TextView titleView;
    private ImageView actionView;
    private String personalUrl;

    /**
     * The layout must be set before initView looks up its views, and initView must run before
     * initData, which uses those fields.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal);

        // Tints the status and navigation bars with the same color as the title bar.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.title_layout_bg));
        initView();
        initData();
    }

    private void initView(){
        htmlWebView = findViewById(R.id.webv_html);
        backImgView = findViewById(R.id.imgv_back);
        titleView = findViewById(R.id.tv_title);
        actionView = findViewById(R.id.tv_action);
    }

    private void initData(){
        // personalUrl is the inherited webDomain prefix plus the user-center path resource; the
        // login query string is appended to it at the end of this method.
        personalUrl = webDomain +getString(R.string.url_usercenter);
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView's own history first and closes the screen only
                // when there is no earlier page.
                if (htmlWebView.canGoBack()){
                    htmlWebView.goBack();
                }else {
                    finish();
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens IndexActivity with logout=true; this click does not call finish on the
                // current screen.
                Intent intentLogout = new Intent(PersonalActivity.this, IndexActivity.class);
                intentLogout.putExtra("logout", true);
                startActivity(intentLogout);
            }
        });
        WebSettings setting = htmlWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setDisplayZoomControls(false);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLoadsImagesAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDefaultFontSize(16);
        htmlWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
        // The page reaches InJsObject as window.jsApp, for example jsApp.Logout().
        htmlWebView.addJavascriptInterface(new InJsObject(), "jsApp");
        htmlWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app:")) {
                    Intent intent = new Intent(PersonalActivity.this, WebDetailActivity.class);
                    intent.putExtra("url", url.replace("app:","http:"));
                    startActivity(intent);
                } else if (url.startsWith("tel:") ) {
                    // ACTION_CALL dials at once and needs CALL_PHONE. The number is dialed only if
                    // that permission is already granted when the link is tapped; otherwise only
                    // the permission prompt with request code 0 appears.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                } else if (url.startsWith("smsto:") ) {
                    // Opens the messaging app addressed by the smsto: URI, with the sms_body extra
                    // prefilled.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.putExtra("sms_body", "测试短信");
                    startActivity(intent);
                } else {
                    // Any other scheme, including plain http and https, loads in this same
                    // WebView, so it becomes part of the back history.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        htmlWebView.setWebChromeClient(new UploadWebChromeClient());
        // The values saved under user_name and password are sent as pnum and pwd. Uri.encode
        // escapes them first, so a user name "a b" becomes a%20b and an & in the password cannot
        // split the query.
        final String username = SPUtils.getString(this, "user_name");
        final String pwd = SPUtils.getString(this, "password");
        // MessageFormat parses the whole pattern, so personalUrl must not contain single quotes or
        // braces, because these would be read as format syntax.
        String url = MessageFormat.format(personalUrl+"?pnum={0}&pwd={1}", Uri.encode(username), Uri.encode(pwd));
        htmlWebView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {

        // The page is blanked and its history cleared first. The WebView is then detached from its
        // parent before destroy() runs, and the field is set to null afterwards.
        if (htmlWebView != null) {
            htmlWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            htmlWebView.clearHistory();

            ((ViewGroup) htmlWebView.getParent()).removeView(htmlWebView);
            htmlWebView.destroy();
            htmlWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Pending file-chooser callbacks: the legacy openFileChooser overloads set mUploadFile, and
     * onShowFileChooser sets mUploadFileAboveL. Each is cleared once it has been answered.
     */
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mUploadFileAboveL;
    /**
     * Request code that links the picker started in openImageChooserActivity to its result in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1003;

    private void openImageChooserActivity() {
        // Asks for any openable image through a system chooser; the result arrives in
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no pending callback there is nothing to answer. A cancelled pick or missing data
        // gives null. The array callback is checked first, so if both callbacks are set, only that
        // one is answered here.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadFile && null == mUploadFileAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if(mUploadFileAboveL != null){
                onActivityResultAboveL(requestCode, resultCode, data);
            }else if (mUploadFile != null) {
                mUploadFile.onReceiveValue(result);
                mUploadFile = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if(requestCode != FILECHOOSER_RESULTCODE || mUploadFileAboveL == null)
            return;
        // results stays null unless the pick succeeded and returned an intent. When both clip data
        // and a data string are present, the single data-string URI replaces the clip list: three
        // clip items plus a data string give a one-element array.
        Uri[] results = null;
        if(resultCode == Activity.RESULT_OK){
            if(intent != null){
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if(clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if(dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Every path past the guard answers the callback, with null when nothing was picked, and
        // then clears it.
        mUploadFileAboveL.onReceiveValue(results);
        mUploadFileAboveL = null;
    }

    /**
     * The WebView calls these methods on a background thread, so each one posts its work to the UI
     * thread before it touches views or starts activities.
     */
    final class InJsObject{
        @JavascriptInterface
        public void Logout(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PersonalActivity.this,"登出",Toast.LENGTH_SHORT).show();
                    // With the saved user name and password removed, initData can no longer build
                    // the login query later. The user is sent to LoginActivity and this screen
                    // finishes.
                    SPUtils.removeKey(PersonalActivity.this, "user_name");
                    SPUtils.removeKey(PersonalActivity.this, "password");
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                    finish();
                }
            });
        }
        @JavascriptInterface
        public void LoadCamera(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only shows a short toast.
                    Toast.makeText(PersonalActivity.this,"开始拍照",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * onReceivedTitle here only defers to the default, so the page title is not written into
     * titleView.
     */
    public class UploadWebChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        //Android 低版本调用的方法
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadFile = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadFile = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadFile = valueCallback;
            openImageChooserActivity();
        }

        /**
         * Returning true tells the WebView the answer will come through filePathCallback, which
         * onActivityResultAboveL delivers. The accept types in fileChooserParams are not read, so
         * only images are offered.
         */
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadFileAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

    }

    protected boolean needRegisterNetworkChangeObserver(){
        return true;
    }
}
