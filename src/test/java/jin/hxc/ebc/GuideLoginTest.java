/*
 * Walks the first-start flow from LoginActivity through GuideActivity's five pages to the login
 * WebView. It then covers the login page's JavaScript calls, the reaction to connectivity
 * broadcasts, and exiting with a double back press. The first_open, user_name and password
 * preferences decide which screen LoginActivity shows, so each test sets them before building the
 * activity. Each started activity is followed by passing the intent it was started with to
 * Pages.open.
 */
package jin.hxc.ebc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jin.hxc.ebc.util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideLoginTest {

    private Application app;
    /**
     * web_domain plus url_login, the page the login WebView must load.
     */
    private String loginUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        loginUrl = app.getString(R.string.web_domain) + app.getString(R.string.url_login);
    }

    private Activity next(Activity from) throws Exception {
        // Takes the intent the activity last started and builds that activity with Pages.open.
        return Pages.open(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsGuideWhoseLastButtonOpensLogin() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a first start, LoginActivity finishes at once and forwards to the guide.
        assertTrue(first.isFinishing());
        Activity guide = next(first);
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = guide.findViewById(R.id.vpager_images);
        LinearLayout dots = guide.findViewById(R.id.layout_tabs);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // The enabled dot marks the current page: dot 0 at first, and dot 4 after moving to the
        // last page.
        assertTrue(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(4);
        // idle lets the pager's page-change work run before the dots are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(4).isEnabled());

        guide.findViewById(R.id.btnEnter).performClick();
        // The enter button clears the first-start flag before it opens the login page.
        assertFalse(SPUtils.getBoolean(app, "first_open", true));
        Activity login = next(guide);
        assertEquals(loginUrl, Pages.url(login, R.id.webv_html));
        // a second start goes to the login page directly
        assertEquals(loginUrl, Pages.url(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.webv_html));
    }

    @Test
    public void loginPageSavesTheLoginAndOpensIndex() throws Exception {
        // Skips the guide so LoginActivity shows its login page.
        SPUtils.putBoolean(app, "first_open", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = login.findViewById(R.id.webv_html);
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());

        // Calls the page's SendLogin bridge with a user name and a password, as the web page
        // would.
        Pages.js(webView, "SendLogin", "13800000000", "secret");
        // idle lets work that the bridge posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000000", SPUtils.getString(app, "user_name"));
        assertEquals("secret", SPUtils.getString(app, "password"));
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof IndexActivity);

        // a saved login goes straight on to IndexActivity
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With user_name and password saved, LoginActivity finishes and forwards to IndexActivity.
        assertTrue(again.isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostNetworkShowsTheErrorPageAndRegainedNetworkReloads() throws Exception {
        // Clears observers that earlier activities left in the static NetStateChangeReceiver, so
        // only this LoginActivity reacts.
        Pages.forgetNetObservers();
        SPUtils.putBoolean(app, "first_open", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = login.findViewById(R.id.webv_html);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after its loss is simulated.
        NetworkInfo connected = cm.getActiveNetworkInfo();

        // A null active network makes the broadcast report no connection, and the page switches to
        // web_error_page.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.web_error_page), shadowOf(webView).getLastLoadedUrl());

        // Restoring the network makes the page reload the login URL.
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());

        // the error page's link
        webView.loadUrl("about:blank");
        // ReloadPage, called from the error page, loads the login URL again whatever is showing.
        Pages.js(webView, "ReloadPage");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backTwiceExits() {
        SPUtils.putBoolean(app, "first_open", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only arms the exit; a second press right after it finishes.
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
