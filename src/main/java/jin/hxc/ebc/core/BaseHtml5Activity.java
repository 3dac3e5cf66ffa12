/*
 * Hosts a WebView page whose address comes from the launching intent's "bundle" extra, with a
 * fixed fallback. Link clicks are intercepted and routed by scheme to another activity, the
 * dialer, the SMS composer or the same WebView. Page file pickers store their WebView callback in
 * a field and open a system chooser; onActivityResult turns the picked content into a file Uri and
 * hands it back through that callback. JavaScript reaches the InJsObject methods as "jsApp", and
 * the back button and key either step back through page history or, when pressed twice quickly,
 * reload the start page.
 */
package jin.hxc.ebc.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.text.MessageFormat;

import jin.hxc.ebc.R;
import jin.hxc.ebc.WebDetailActivity;
import jin.hxc.ebc.util.FileUtils;
import jin.hxc.ebc.util.SPUtils;

/**
 * Html5 基类
 */
public class BaseHtml5Activity extends BaseActivity{
    private ImageView backImgView;
    private TextView titleView;
    private WebView htmlWebView;
    private TextView refreshView;
    private String paramUrl;
    private final static int FILECHOOSER_RESULTCODE = 1003;
    /**
     * Pending callback from the single-Uri chooser path; set when a chooser opens and cleared once
     * a value (or null) has been delivered.
     */
    private ValueCallback<Uri> mUploadFile = null;
    /**
     * Pending callback from onShowFileChooser; it takes an array, so one picked file is wrapped as
     * a one-element array.
     */
    private ValueCallback<Uri[]> mValueCallback = null;
    private String mCameraFilePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);


        // Tints the status bar and navigation bar with the title bar colour so the system bars
        // match the page header.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.title_layout_bg));


        // The URL is read from the "url" key of a nested Bundle stored under the "bundle" extra,
        // not from a top-level extra; without that bundle the fixed fallback address is used.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (null != bundle){
            paramUrl = bundle.getString("url");
        }else{
            paramUrl="http://10.0.2.2:810/android_page.html";
        }
        initView();
        initData();
    }

    private void initView() {
        htmlWebView = findViewById(R.id.webv_html);
        backImgView = findViewById(R.id.imgv_back);
        titleView = findViewById(R.id.tv_title);
        refreshView = findViewById(R.id.tv_action);
    }

    private void initData() {
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon walks back through page history first and closes the activity only
                // when no earlier page is left.
                if (htmlWebView.canGoBack()){
                    htmlWebView.goBack();
                }else{
                    finish();
                }
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                htmlWebView.reload();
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
        //滚动条覆盖在内容内侧
        htmlWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript in the page reaches InJsObject through the global name "jsApp", e.g.
        // jsApp.HtmlcallJava2("x").
        htmlWebView.addJavascriptInterface(new InJsObject(),"jsApp");
        //设置链接不跳转默认浏览器
        htmlWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app:")){
                    Intent intent = new Intent(BaseHtml5Activity.this, WebDetailActivity.class);
                    intent.putExtra("url", url.replace("app:", "http:"));
                    startActivity(intent);
                }else if (url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    // Places the call only when CALL_PHONE is already granted; otherwise it asks
                    // for the permission with request code 0 and makes no call on this click.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
                        startActivity(intent);
                    }else{
                        ActivityCompat.requestPermissions(BaseHtml5Activity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                }else if (url.startsWith("smsto:")){
                    Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
                    // Opens the SMS composer for the number in the smsto: URI with a preset
                    // message body.
                    intent.putExtra("sms_body","测试短信");
                    startActivity(intent);
                }else{
                    view.loadUrl(url);
                }
                // Returning true means the WebView never handles a link itself; plain links reach
                // it only through the loadUrl call above.
                return true;
            }
        });
        //处理网页的文件选择
        htmlWebView.setWebChromeClient(new XHSWebChromeClient());


        String uname = SPUtils.getString(this, "user_name");
        String pwd = SPUtils.getString(this, "password");
        String url = MessageFormat.format("http://203.0.113.10:1190/SkipPage.aspx?pnum={0}&pwd={1}", uname, pwd);

        // The page that is loaded is the one chosen in onCreate.
        url = paramUrl;
        htmlWebView.loadUrl(url);
    }

    private long mOldTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopDefault = false;
        if (keyCode== KeyEvent.KEYCODE_BACK){
            // mOldTime starts at 0, so the first press always takes the normal path; a second
            // press within 1500 ms (e.g. presses at 0 ms and 1000 ms) instead clears history and
            // reloads the start page.
            if (System.currentTimeMillis() - mOldTime < 1500){
                //任何时候双击返回，清空页面重新加载首页，同时清空返回栈
                htmlWebView.clearHistory();
                htmlWebView.loadUrl(paramUrl);
            }else{
                if (htmlWebView.canGoBack()){
                    htmlWebView.goBack();
                }else{
                    finish();
                }
            }
            // Every back press restarts the 1500 ms window, whichever branch ran.
            mOldTime = System.currentTimeMillis();
            stopDefault = true;
        }else{
            stopDefault = super.onKeyDown(keyCode, event);
        }
        return stopDefault;
    }

    @Override
    protected void onDestroy() {
        if (htmlWebView!= null) {
            // Blank content and cleared history come first, then the WebView is removed from its
            // parent before destroy(), because the platform expects a WebView to be out of the
            // view hierarchy when it is destroyed.
            htmlWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            htmlWebView.clearHistory();
            ((ViewGroup) htmlWebView.getParent()).removeView(htmlWebView);
            htmlWebView.destroy();
            htmlWebView = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both chooser paths share FILECHOOSER_RESULTCODE, so the pending callback field that is
        // non-null tells which path to answer.
        if (requestCode == FILECHOOSER_RESULTCODE){
            if (mUploadFile != null){
                // A cancelled pick or one with no data yields null, and null is still sent to the
                // callback so the WebView can open another chooser later.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (result == null){
                    mUploadFile.onReceiveValue(null);
                    mUploadFile = null;
                    return;
                }else{
                    Log.i("UPFILE", "onActivityResult" + result.toString());
                    // The content Uri is mapped to a filesystem path by FileUtils; an empty result
                    // is reported to the page as no selection.
                    String filePath = FileUtils.getPath(this, result);
                    if (TextUtils.isEmpty(filePath)) {
                        mUploadFile.onReceiveValue(null);
                        mUploadFile = null;
                        return;
                    }
                    Uri uri = Uri.fromFile(new File(filePath));
                    Log.i("UPFILE", "onActivityResult after parser uri:" + uri.toString());
                    mUploadFile.onReceiveValue(uri);
                    mUploadFile = null;
                }
            }

            if (mValueCallback != null){
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (result == null){
                    mValueCallback.onReceiveValue(null);
                    mValueCallback = null;
                    return;
                }else{
                    Log.i("UPMUTIFILE", "onActivityResult" + result.toString());
                    String filePath = FileUtils.getPath(this, result);
                    if (TextUtils.isEmpty(filePath)) {
                        mValueCallback.onReceiveValue(null);
                        mValueCallback = null;
                        return;
                    }
                    Uri uri = Uri.fromFile(new File(filePath));
                    Log.i("UPMUTIFILE", "onActivityResult after parser uri:" + uri.toString());
                    mValueCallback.onReceiveValue(new Uri[]{uri});
                    mValueCallback = null;
                }
            }

        }
    }


    public class XHSWebChromeClient extends WebChromeClient{
        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                     String acceptType, String capture) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            mUploadFile = uploadFile;
            //调用上传组件：打开原生活动，文件，图片，选取声音
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" :acceptType);
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
            // Kept until onActivityResult delivers a value, then cleared there.
            mValueCallback = filePathCallback;

            //调用上传组件：打开原生活动，文件，图片，选取声音
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0){
                i.setType(fileChooserParams.getAcceptTypes()[0]);
            }else{
                i.setType("*/*");
            }
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            // Returning true tells the WebView this client will invoke filePathCallback itself.
            return true;
        }
    }


    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera and sound recorder.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent camera = createCameraIntent();
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        Intent chooser = createChooserIntent(camera, audio);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");

        return chooser;
    }
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to a "browser-photos" folder under the public DCIM directory; mkdirs creates
        // it if needed and its result is not checked.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // The file name is the current time in milliseconds, e.g. 1700000000000.jpg, and the full
        // path is kept in mCameraFilePath for the camera to write to.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // Each given intent becomes an extra entry in the chooser list; the main target is set by
        // the caller through EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }



    final class InJsObject{
        @JavascriptInterface
        public String GetLocation(){
            // Returns a fixed string, not a measured location.
            return "{x:33.33,y:123}";
        }

        @JavascriptInterface
        public String HtmlcallJava2(String param){
            // Echoes the page's argument with a prefix, e.g. "abc" returns "Html call Java : abc".
            return "Html call Java : " + param;
        }

        @JavascriptInterface
        public void SendLogin(final String username,final String pwd){
            // Toasts must be shown on the UI thread, so the work is posted there from the
            // JavaScript thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseHtml5Activity.this,username+":"+pwd,Toast.LENGTH_SHORT).show();
                }
            });
        }


        @JavascriptInterface
        public void LoadCamera(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseHtml5Activity.this,"开始拍照",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
