/*
 * Checks IndexActivity's five tabs and PersonalActivity with a saved login. Every page URL carries
 * the login as pnum and pwd query parameters, and the saved password contains & and # to prove
 * they are escaped. Logging out, from the native action or from the page, clears the login and
 * returns to LoginActivity.
 */
package jin.hxc.ebc;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jin.hxc.ebc.util.SPUtils;
import jin.hxc.ebc.widget.TabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexPersonalTest {

    private Application app;
    private String domain;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        domain = app.getString(R.string.web_domain);
        SPUtils.putString(app, "user_name", "13800000000");
        // URL-encoded, the & becomes %26 and the # becomes %23.
        SPUtils.putString(app, "password", "se&c#ret");
    }

    private String tabUrl(IndexActivity index) {
        // Whichever tab fragment currently fills layout_pages; every tab page keeps its WebView
        // under webv_tab1.
        Fragment page = index.getSupportFragmentManager().findFragmentById(R.id.layout_pages);
        return shadowOf((WebView) page.getView().findViewById(R.id.webv_tab1)).getLastLoadedUrl();
    }

    @Test
    public void tabsShowTheirPages() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TabLayout tabs = index.findViewById(R.id.tab_layout);
        TextView title = index.findViewById(R.id.tv_title);
        assertEquals(5, tabs.getChildCount());
        // The title follows the current tab, starting with the first.
        assertEquals(app.getString(R.string.tab_label_1), title.getText().toString());
        assertEquals(domain + app.getString(R.string.url_tab1) + "?pnum=13800000000&pwd=se%26c%23ret", tabUrl(index));

        // Clicking the third tab swaps in FragmentTab3, retitles the screen and selects only that
        // tab.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tab_label_3), title.getText().toString());
        assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.layout_pages) instanceof FragmentTab3);
        assertEquals(domain + app.getString(R.string.url_tab3) + "?pnum=13800000000&pwd=se%26c%23ret", tabUrl(index));
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2, tabs.getChildAt(i).isSelected());
        }

        // As on the login page, one back press does not finish the activity; a second one does.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }

    @Test
    public void personalCentreLogsOutThroughIndex() {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // The title bar's action opens PersonalActivity, which the test builds from the started
        // intent.
        index.get().findViewById(R.id.tv_action).performClick();
        Intent open = shadowOf(index.get()).getNextStartedActivity();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, open).setup().get();
        assertEquals(domain + app.getString(R.string.url_usercenter) + "?pnum=13800000000&pwd=se%26c%23ret",
                Pages.url(personal, R.id.webv_html));
        WebView webView = personal.findViewById(R.id.webv_html);
        // The WebViewClient turns tel: links into a CALL_PHONE permission request and smsto: links
        // into an ACTION_SENDTO intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(personal).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "smsto:10086");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(personal).getNextStartedActivity().getAction());

        personal.findViewById(R.id.tv_action).performClick();
        // The logout intent reaches the running IndexActivity through onNewIntent, which clears
        // both keys, finishes and opens LoginActivity.
        index.newIntent(shadowOf(personal).getNextStartedActivity());
        // Cleared keys read back as the empty-string default of SPUtils.getString.
        assertEquals("", SPUtils.getString(app, "user_name"));
        assertEquals("", SPUtils.getString(app, "password"));
        assertTrue(index.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(index.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageLogoutClearsTheLogin() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The page's Logout bridge clears the same keys straight from PersonalActivity.
        Pages.js(personal.findViewById(R.id.webv_html), "Logout");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SPUtils.getString(app, "user_name"));
        assertTrue(personal.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }
}
