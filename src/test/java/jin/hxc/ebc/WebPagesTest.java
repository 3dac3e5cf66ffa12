/*
 * Drives the WebView screens through their shadows. It covers link handling and the jsApp bridge
 * on the index tab, title, back and upload on the detail screen, and reload, bridge and path-based
 * upload on BaseHtml5Activity. choose() stands in for a page's file input: it opens the chooser
 * through the screen's chrome client with the shared upload callback, then answers the activity
 * the screen started, so each result lands in uploaded. MediaProvider answers content addresses
 * under the "media" authority so that an upload can be traced to a file path.
 */
package jin.hxc.ebc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import jin.hxc.ebc.core.BaseHtml5Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Application app;
    /**
     * Holds the last value handed to the upload callback. It is null when the screen gives the
     * page nothing, as in the final case of the HTML5 test.
     */
    private Uri[] uploaded;
    private final ValueCallback<Uri[]> upload = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            uploaded = value;
        }
    };
    /**
     * Asks to open one image with capture off. createIntent returns null, so any chooser intent
     * that gets started is one the screen built itself.
     */
    private final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The page picks a file in the chooser that its upload opened. */
    private void choose(Activity activity, WebView webView, Uri chosen) {
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, upload, params);
        // This takes the latest intent started for a result, so choose relies on the chooser being
        // the last one. receiveResult then returns RESULT_OK with the chosen address as data to
        // that request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    @Test
    public void pageLinksAndBridgeOfATab() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView webView = index.findViewById(R.id.webv_tab1);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "app://127.0.0.1:8090/detail.html"));
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/detail.html", detail.getStringExtra("url"));

        // Without CALL_PHONE a tel: link asks for the permission and starts something other than a
        // direct call.
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(index).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(index).getNextStartedActivity().getAction()));
        // An smsto: link needs no permission and opens ACTION_SENDTO right away.
        client.shouldOverrideUrlLoading(webView, "smsto:10086");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(index).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant the same link places the call, with the tel: address as the intent's
        // data.
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        assertEquals("{x:33.33,y:123}", Pages.js(webView, "GetLocation"));
        // The camera toast is posted to the main looper, so the looper must be idled before its
        // text can be read.
        Pages.js(webView, "LoadCamera");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始拍照", ShadowToast.getTextOfLatestToast());

        // A plain http link loads in the same WebView and starts no screen.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8090/list.html");
        assertEquals("http://127.0.0.1:8090/list.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void detailPageShowsTitleGoesBackAndUploads() {
        String url = "http://127.0.0.1:8090/detail.html";
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class,
                new Intent(app, WebDetailActivity.class).putExtra("url", url)).setup().get();
        WebView webView = detail.findViewById(R.id.webv_html);
        // The detail screen loads exactly the address from its "url" extra.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A title reported by the page is copied to the tv_title bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "详情");
        assertEquals("详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        choose(detail, webView, Uri.parse("file:///sdcard/a.jpg"));
        // The detail screen hands the chosen file: address to the page unchanged.
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/a.jpg")}, uploaded);

        // back goes back while the page can, a second back within 1.5 s reloads the first page
        webView.loadUrl("http://127.0.0.1:8090/more.html");
        shadowOf(webView).setCanGoBack(true);
        // While the WebView can go back, back steps back in the page instead of closing the
        // screen.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The two presses come one right after the other, so the second clears the history and
        // reloads the extra's address while the screen stays open.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(detail.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // With no page history left, the back image finishes the screen.
        detail.findViewById(R.id.imgv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void html5PageRefreshesAnswersAndUploadsByPath() throws Exception {
        // This screen reads its address as "url" from a Bundle passed under the "bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1:8090/page.html");
        BaseHtml5Activity page = Robolectric.buildActivity(BaseHtml5Activity.class,
                new Intent(app, BaseHtml5Activity.class).putExtra("bundle", bundle)).setup().get();
        WebView webView = page.findViewById(R.id.webv_html);
        assertEquals("http://127.0.0.1:8090/page.html", shadowOf(webView).getLastLoadedUrl());
        // The tv_action view reloads the page.
        page.findViewById(R.id.tv_action).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // HtmlcallJava2 returns its argument after a fixed prefix.
        assertEquals("Html call Java : x", Pages.js(webView, "HtmlcallJava2", "x"));

        choose(page, webView, Uri.parse("file:///sdcard/DCIM/a.jpg"));
        // A file: choice comes back as the file's path, rebuilt with Uri.fromFile.
        assertArrayEquals(new Uri[]{Uri.fromFile(new java.io.File("/sdcard/DCIM/a.jpg"))}, uploaded);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        choose(page, webView, Uri.parse("content://media/external/images/media/7"));
        // The content address is resolved to a path via the _data column: last segment 7 gives
        // /sdcard/DCIM/7.jpg, which is handed on as a file address.
        assertArrayEquals(new Uri[]{Uri.fromFile(new java.io.File("/sdcard/DCIM/7.jpg"))}, uploaded);
        // a content address that no provider answers gives the page nothing
        choose(page, webView, Uri.parse("content://gallery/7"));
        assertNull(uploaded);
    }

    /** A chooser's content provider that knows each image's file by its _data column. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (Arrays.asList(columns).contains(MediaStore.MediaColumns.DATA)) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
