package jin.hxc.ebc;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import jin.hxc.ebc.network.NetStateChangeReceiver;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what a screen's WebView loaded, and calls a page makes through its jsApp bridge. */
final class Pages {

    /** Screens of earlier tests are never destroyed, so they would still be told of network changes. */
    static void forgetNetObservers() throws Exception {
        Field instance = NetStateChangeReceiver.class.getDeclaredField("INSTANCE");
        Field observers = NetStateChangeReceiver.class.getDeclaredField("mObservers");
        instance.setAccessible(true);
        observers.setAccessible(true);
        ((List<?>) observers.get(instance.get(null))).clear();
    }

    /** Opens the activity that the intent names, as Android would. */
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static String url(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    static Object js(WebView webView, String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("jsApp");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(bridge, (Object[]) args);
    }
}
