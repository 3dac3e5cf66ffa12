/*
 * Runs one update check as an AsyncTask. An optional progress dialog goes up first, the version
 * file is fetched off the main thread from web_domain plus url_update, and back on the main thread
 * its JSON versionCode is compared with the installed one. Type 2 reports a newer version with a
 * notification, and any other type with a dialog. Only type 1 also toasts when the app is current
 * or the check fails. Both the dialog and the notification open the APK URL with an ACTION_VIEW
 * intent.
 */
package hxc.toolutils.update;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import jin.hxc.ebc.R;

/**
 * 取得服务器上的版本文件，有新版本时以对话框（type 1）或通知（type 2）提示
 */
class CheckUpdateTask extends AsyncTask<Void, Void, String> {

    /**
     * The notification channel id; on Android O and later it is created before every post.
     */
    private static final String CHANNEL_ID = "update";

    /**
     * Stays null when no progress dialog was asked for.
     */
    private ProgressDialog dialog;
    private Context mContext;
    private int mType;
    private boolean mShowProgressDialog;

    CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
        this.mContext = context;
        this.mType = type;
        this.mShowProgressDialog = showProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("正在检查新版本");
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        return HttpUtils.get(mContext.getString(R.string.web_domain) + mContext.getString(R.string.url_update));
    }

    @Override
    protected void onPostExecute(String result) {
        // Closed before parsing, so it goes away on success and on failure alike.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A missing key, or a result that is not a JSON object, throws into the catch below.
        try {
            JSONObject obj = new JSONObject(result);
            int apkCode = obj.getInt("versionCode");
            String versionName = obj.getString("versionName");
            String updateMessage = obj.getString("updateMessage");
            String apkUrl = obj.getString("url");
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Strictly greater: a server versionCode of 2 against an installed 1 offers the
            // update, while an equal or lower code counts as current.
            if (apkCode > versionCode) {
                if (mType == 2) {
                    showNotification(versionName, updateMessage, apkUrl);
                } else {
                    showDialog(versionName, updateMessage, apkUrl);
                }
            } else if (mType == 1) {
                Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("UpdateChecker", "parse json error");
            if (mType == 1) {
                Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showDialog(String versionName, String content, final String apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(openUrl(apkUrl));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void showNotification(String versionName, String content, String apkUrl) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26; creating it again with the same id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, openUrl(apkUrl), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("发现新版本 " + versionName)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Id 0 makes a later update notification replace an earlier one instead of stacking up.
        manager.notify(0, builder.build());
    }

    private Intent openUrl(String apkUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
        // Needed because mContext need not be an Activity, and starting an activity from a
        // non-Activity Context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
