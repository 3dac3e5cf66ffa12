/*
 * Thin wrappers over one private preferences file. Each write uses apply, so readers in the same
 * process see the change at once while the disk write happens later.
 */
package jin.hxc.ebc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用保存的设置，都在一个 SharedPreferences 文件里
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, so a key that was never saved looks the same as
        // one saved empty.
        return getSP(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        getSP(context).edit().remove(key).apply();
    }
}
