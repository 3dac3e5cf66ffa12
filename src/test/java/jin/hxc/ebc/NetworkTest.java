/*
 * Checks how screens behave with no network, driven through the shadow ConnectivityManager that
 * Robolectric provides. setUp clears the network observers left by earlier tests, keeps the active
 * network the runner starts with and then sets none, so every test begins offline. A test connects
 * by putting the kept network back and disconnects by setting null again. The tests count toasts
 * and look at views to see the app's reaction.
 */
package jin.hxc.ebc;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Application app;
    private ConnectivityManager cm;
    private NetworkInfo connected;

    @Before
    public void setUp() throws Exception {
        // This must run before any screen opens: screens from earlier tests would also react to
        // the broadcast below and add toasts to the counts.
        Pages.forgetNetObservers();
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Kept before the next line clears it, so that tests can reconnect later.
        connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void noNetScreenRetriesOnceConnected() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View noNet = main.findViewById(R.id.view_no_net);
        // Tapping while offline leaves the no-network view in place.
        noNet.performClick();
        assertNotNull(main.findViewById(R.id.view_no_net));

        shadowOf(cm).setActiveNetworkInfo(connected);
        noNet.performClick();
        // Once there is a network, the same tap removes the view and sets a FrameLayout as the
        // content.
        assertNull(main.findViewById(R.id.view_no_net));
        assertTrue(shadowOf(main).getContentView() instanceof FrameLayout);
    }

    @Test
    public void screensTellTheUserOfNoNetworkAndOfALostOne() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        // Opening the guide offline shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());

        shadowOf(cm).setActiveNetworkInfo(connected);
        Robolectric.buildActivity(IndexActivity.class).setup();
        // The count stays at 1, so opening the index while online shows no toast.
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only handled once the main looper runs, so the lost network gives the
        // second toast only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
