/*
 * Checks a server for a newer app build and a newer route database, and installs a new route
 * database once the user agrees. checkUpdate starts CheckUpdate, which fetches a comma-separated
 * text of app version, database version and database date, then compares it with the versions read
 * in the constructor. UpdateRouteDB downloads the database into a temporary "routesN.db" and
 * checks that it can be queried. Only then does it copy the file over the live database, delete
 * the temporary file and record the new version under "currentRouteDB". Both tasks share the
 * progressDialog field, which UpdateRouteDB replaces with its own dialog.
 */
package tw.valnolix.bus.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import tw.valnolix.bus.R;

public class DatabaseUpdater {
    Context context;
    ProgressDialog progressDialog;
    SharedPreferences settings;
    /**
     * CURRENT_DB_VERSION defaults to 0 when nothing is saved, so any server version above 0
     * prompts an update; it is read once and not refreshed after an update.
     */
    int CURRENT_APK_VERSION, CURRENT_DB_VERSION;

    public DatabaseUpdater(Context c) {
        context = c;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A resource value that is not an integer makes parseInt throw, and construction fails.
        CURRENT_APK_VERSION = Integer.parseInt(c.getString(R.string.currentVersionCode));
        CURRENT_DB_VERSION = settings.getInt("currentRouteDB", 0);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("檢查更新中");
        progressDialog.setMessage("連線至伺服器檢查更新中\n請稍候\n");
        progressDialog.setCancelable(false);
        // Hiding only closes the dialog; the check keeps running, and its toast or dialog still
        // appears.
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "隱藏",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * With showDialog false, the check runs without a spinner but still reports its result.
     */
    public void checkUpdate(boolean showDialog) {
        if (showDialog) progressDialog.show();
        new CheckUpdate().execute("");
    }

    private void showAPKUpdateDialog(final int LASTEST_APK_VERSION) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(context);
        AlertDialog1.setCancelable(false);
        AlertDialog1.setTitle("已有更新版本");
        AlertDialog1.setMessage("是否要立刻至GooglePlay下載新版應用程式？");
        // "Yes" opens the store page for APP.packageName through an ACTION_VIEW intent, and "No"
        // only closes the dialog.
        AlertDialog1.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + APP.packageName));
                        context.startActivity(intent);
                    }
                });
        AlertDialog1.setNegativeButton("否", null);
        AlertDialog1.show();
    }

    private void showDBUpdateDialog(final int LASTEST_DB_VERSION,
                                    final String LASTEST_DB_DATE) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(context);
        AlertDialog1.setCancelable(false);
        AlertDialog1.setTitle("已有新版路線資料庫");
        // The message shows the change, e.g. current 3 and latest 5 give "3->5".
        AlertDialog1.setMessage("版本更新：" + CURRENT_DB_VERSION + "->"
                + LASTEST_DB_VERSION + "\n" + "發布日期：" + LASTEST_DB_DATE + "\n\n"
                + "是否立即更新？");
        AlertDialog1.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 開始更新
                        new UpdateRouteDB()
                                .execute(new Integer[]{LASTEST_DB_VERSION});
                    }
                });
        AlertDialog1.setNegativeButton("否", null);
        AlertDialog1.show();
    }

    private class CheckUpdate extends AsyncTask<String, Integer, String> {
        /**
         * The GET request is sent with no-cache, and the body is returned only on HTTP 200; any
         * other status or an exception gives null.
         */
        @Override
        protected String doInBackground(String... param) {
            // 檢查最新版本並提示更新
            String urlGet = "http://app.transit-updates.example/app.php?app="
                    + "Android_"
                    + context.getString(R.string.app_abbr);        // get version

            HttpGet httpGetRequest = new HttpGet(urlGet);
            httpGetRequest.setHeader(new BasicHeader("Cache-Control",
                    "no-cache"));
            try {
                HttpResponse httpResponse = (new DefaultHttpClient())
                        .execute(httpGetRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            try {
                // A null result, fewer than three fields or non-numeric versions all throw here
                // and end in the "cannot check" toast.
                String[] updateInfo = result.split(",");
                int LASTEST_APK_VERSION = Integer.parseInt(updateInfo[0]), LASTEST_DB_VERSION = Integer
                        .parseInt(updateInfo[1]);
                String LASTEST_DB_DATE = updateInfo[2];
                // The app version is checked first, so the database prompt appears only when the
                // app is already current.
                if (CURRENT_APK_VERSION < LASTEST_APK_VERSION) {
                    showAPKUpdateDialog(LASTEST_APK_VERSION);
                } else if (CURRENT_DB_VERSION < LASTEST_DB_VERSION) {
                    showDBUpdateDialog(LASTEST_DB_VERSION, LASTEST_DB_DATE);
                } else {
                    Toast.makeText(context.getApplicationContext(), "您的公車通目前是最新版本", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context.getApplicationContext(), "目前無法檢查程式更新", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }

    private class UpdateRouteDB extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * The version is kept on the task so the retry button can start a new task with the same
         * value.
         */
        int LASTEST_DB_VERSION;

        @Override
        protected void onPreExecute() {
            // This replaces the shared field, so later dismiss calls act on this dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("更新中，請稍候\n");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                LASTEST_DB_VERSION = params[0];
                URL myURL = new URL("http://app.transit-updates.example/android/"
                        + APP.dbFileName + ".db");

                URLConnection conn = myURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                // Creates the database directory if needed before any file is written into it.
                File dir = new File(context.getDatabasePath(APP.dbFileName).getParent() + "/");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // temp database file
                FileOutputStream os = new FileOutputStream(context.getDatabasePath("routesN.db").getPath());
                byte buffer[] = new byte[8 * 1024];
                int temp = 0;
                // Copying stops once read returns -1 at the end of the stream.
                while ((temp = is.read(buffer)) > 0) {
                    os.write(buffer, 0, temp);
                    os.flush();
                }
                is.close();
                os.close();
                DatabaseOpenHelper SDH = new DatabaseOpenHelper(context.getApplicationContext(), "routesN.db", null, 1);
                SQLiteDatabase sqliteDB = SDH.getWritableDatabase();
                // Querying both tables throws if either one is missing or the file is not a
                // readable database, which sends control to the catch before the live file is
                // touched.
                sqliteDB.rawQuery("SELECT * FROM Routes ORDER BY id ASC;", null).close();
                sqliteDB.rawQuery("SELECT * FROM Stops ORDER BY id ASC;", null).close();
                sqliteDB.close();
                InputStream dbInput = new FileInputStream(context.getDatabasePath("routesN.db").getPath());
                // The validated file overwrites the live database file byte for byte.
                FileOutputStream dbOutput = new FileOutputStream(context.getDatabasePath(APP.dbFileName + ".db").getPath());
                byte b[] = new byte[8 * 1024];
                temp = 0;
                while ((temp = dbInput.read(b)) > 0) {
                    dbOutput.write(b, 0, temp);
                    dbOutput.flush();
                }
                dbInput.close();
                dbOutput.close();
                // The temporary file is deleted only after the copy completes.
                File f = new File(context.getDatabasePath("routesN.db").getPath());
                f.delete();
                SharedPreferences.Editor editor = settings.edit();
                // The version is saved last, so it advances only after the live file has been
                // replaced.
                editor.putInt("currentRouteDB", LASTEST_DB_VERSION);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            progressDialog.dismiss();

            // On failure, a dialog offers to retry with the same version.
            if (isSuccess) {
                Toast.makeText(context.getApplicationContext(), "路線資料庫更新成功", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(context);
                AlertDialog1.setCancelable(false);
                AlertDialog1.setTitle("發生錯誤");
                AlertDialog1.setMessage("無法完成下載或驗證資料庫時發生錯誤，是否再次嘗試？");
                AlertDialog1.setPositiveButton("重試", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task is created because an AsyncTask instance can only be executed
                        // once.
                        new UpdateRouteDB().execute(new Integer[]{LASTEST_DB_VERSION});
                    }
                });
                AlertDialog1.setNegativeButton("取消", null);
                AlertDialog1.show();
            }

            super.onPostExecute(isSuccess);
        }
    }
}
