/*
 * Walks the chain of screens the app opens at launch. It starts from the launcher intent of the
 * package, opens each activity through Pages.open, and prints its class name with the last address
 * loaded by the first WebView found in its window. It follows a screen to the next one only when
 * that screen is finishing, which is how a splash screen hands over. The walk stops at the first
 * screen that stays open or that started nothing.
 */
package jin.hxc.ebc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android's launcher does (not part of the test suite):
 * mvn -q test -Dtest=StartApp
 * Prints each screen that opens at once and the address its WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Pages.open(intent);
            WebView webView = findWebView(activity.getWindow().getDecorView());
            System.out.println(activity.getClass().getSimpleName()
                    + (webView == null ? "" : " loads " + shadowOf(webView).getLastLoadedUrl()));
            // A finishing screen passes on the next activity it started, or null if there is none;
            // a screen that stays open ends the loop.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    /**
     * Searches depth first in child order and returns the first WebView it reaches, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
