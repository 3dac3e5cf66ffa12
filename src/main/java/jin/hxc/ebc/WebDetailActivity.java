/*
 * Shows one web page in a WebView, with the page title in the header. PersonalActivity starts this
 * screen with a url extra for app: links. Every link the page follows loads in the same WebView,
 * and the back arrow and back key walk its history; a quick second back press reloads the starting
 * URL. InJsObject is exposed to the page as jsApp. File requests go through UploadWebChromeClient,
 * the pending callback fields and onActivityResult to an image picker and back, the same way as in
 * PersonalActivity.
 */
package jin.hxc.ebc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import com.readystatesoftware.systembartint.SystemBarTintManager;

import jin.hxc.ebc.core.BaseActivity;

public class WebDetailActivity extends BaseActivity{

    private WebView htmlWebView;
    private ImageView backImgView;
    private TextView titleView;
    private TextView refreshView;
    private String paramUrl;
    private long mOldTime;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_detail);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.title_layout_bg));
        // paramUrl must be read before initData, which loads it. onKeyDown also keeps using it for
        // its reload.
        paramUrl = getIntent().getStringExtra("url");
        initView();
        initData();
    }

    private void initView(){
        htmlWebView = findViewById(R.id.webv_html);
        backImgView = findViewById(R.id.imgv_back);
        titleView = findViewById(R.id.tv_title);
    }

    private void initData(){
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow pops WebView history and closes the screen only when none is
                // left; unlike the back key, it has no double-press reload.
                if (htmlWebView.canGoBack()){
                    htmlWebView.goBack();
                }else {
                    finish();
                }
            }
        });
        final WebSettings setting = htmlWebView.getSettings();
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
        htmlWebView.addJavascriptInterface(new InJsObject(), "jsApp");
        htmlWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        htmlWebView.setWebChromeClient(new UploadWebChromeClient());
        htmlWebView.loadUrl(paramUrl);
        Log.v("Detail", paramUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mOldTime starts at 0, so the first back press always shows a large gap and never
        // reloads. Presses at 10000 and 11000 ms are 1000 ms apart, which is under 1500, so the
        // second press clears history and reloads paramUrl. mOldTime is updated on every back
        // press, including one that went back a page or finished the screen.
        boolean stopDefault = true;
        long tempTime = System.currentTimeMillis();
        long keyTime = tempTime - mOldTime;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press within 1.5s reloads the start page
            if (keyTime < 1500) {
                htmlWebView.clearHistory();
                htmlWebView.loadUrl(paramUrl);
            } else if (htmlWebView.canGoBack()) {
                htmlWebView.goBack();
            } else {
                finish();
            }
            mOldTime = tempTime;
        } else {
            // Other keys get the default handling, while the back key is always consumed by
            // returning true.
            stopDefault = super.onKeyDown(keyCode, event);
        }
        return stopDefault;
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
    private static final int FILECHOOSER_RESULTCODE = 1003;

    /**
     * Starts an image-only chooser under FILECHOOSER_RESULTCODE, so onActivityResult can recognize
     * the reply.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no pending callback the result is dropped. A cancelled pick or missing data gives
        // null. The array callback takes priority over the single-URI one.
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
        // When clip data and a data string both arrive, the single data-string URI replaces the
        // clip list. Every path past the guard answers the callback, with null when nothing was
        // picked, and then clears it.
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
        mUploadFileAboveL.onReceiveValue(results);
        mUploadFileAboveL = null;
    }

    public class UploadWebChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Copies each received page title into the header, so the header shows the title of
            // the page that has loaded.
            titleView.setText(title);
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

        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the answer comes later through filePathCallback in
            // onActivityResultAboveL; the requested accept types are not read.
            mUploadFileAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
    }

    /**
     * The page reaches this object as jsApp. GetLocation returns its fixed string directly to the
     * calling JavaScript, with no UI-thread hop.
     */
    final class InJsObject{
        @JavascriptInterface
        public void LoadCamera(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        @JavascriptInterface
        public String GetLocation(){
            return "{x:33.33,y:123}";
        }
    }

    protected boolean needRegisterNetworkChangeObserver(){
        return true;
    }
}
