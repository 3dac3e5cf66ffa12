/*
 * Two entry points that start CheckUpdateTask with the given context. They differ only in the int
 * and boolean passed to it. A null context is logged and nothing runs.
 */
package hxc.toolutils.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {

    /**
     * 前台对话框提示更新
     *
     * @param context 传入Application中的上下文
     */
    public static void checkForDialog(Context context) {
        // A null context is not passed on, so no exception reaches the caller.
        if (context != null) {
            new CheckUpdateTask(context, 1, true).execute();
        } else
            Log.e("UpdateChecker", "The arg context is null");
    }

    /**
     * 后台静默提示更新
     *
     * @param context 传入Application中的上下文
     */
    public static void checkForNotification(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, 2, false).execute();
        } else
            Log.e("UpdateChecker", "The arg context is null");
    }
}
