/*
 * Records, at most once a day, when categories were last refreshed, and can download one image
 * into a per-package folder on external storage. get compares a timestamp in the default shared
 * preferences with the current clock and writes the current time back once a full day has passed.
 * savePhoto reads the whole response into memory before writing it, and logs I/O errors instead of
 * throwing them.
 */
package com.belrenia.mundojuridico.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belrenia.mundojuridico.util.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;

public class CategoryController {

    private static final String URL_PARAMS = "?date_modification__gt=%s&token=%s";
    private static final long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;




    /***
     * Verifica se já passou um dia desde a última atualização das categorias e, nesse caso, registra a data atual
     * @return sempre true
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static boolean get(Context context) throws ClientProtocolException, IOException, JSONException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is absent, the fallback lies far in the past, so the first call on a fresh
        // install passes the one-day test below.
        long lastUpdate = pref.getLong(Constants.PREF_LAST_CATEGORY_UPDATE, 1388552400000L);   //1388552400000L => 01/01/2014
        long today = Calendar.getInstance().getTimeInMillis();


        // A gap of exactly 86,400,000 ms counts as a day because of >=. If the clock was set back,
        // the gap is negative and the stored value stays.
        if (today - lastUpdate >= ONE_DAY_MILLISECONDS) {
            pref.edit().putLong(Constants.PREF_LAST_CATEGORY_UPDATE, today).commit();

            return true;
        }


        return true;
    }

    private static void savePhoto(String downloadUrl, Context context) {
        try {

            String pinDir = "/Android/data/" + context.getPackageName() + "/pins/";
            File root = android.os.Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + pinDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            URL url = new URL("https://www.lexportal.example" + downloadUrl);
            // The name keeps the leading slash, e.g. "/x/pins/a.png" gives "/a.png", which
            // File(dir, child) still puts inside dir. A downloadUrl with no "/" makes
            // substring(-1) throw an unchecked exception that the IOException catch does not
            // handle.
            File file = new File(dir, downloadUrl.substring(downloadUrl.lastIndexOf("/")));

            long startTime = System.currentTimeMillis();
            Log.d("DownloadManager", "download begining");
            Log.d("DownloadManager", "download url:" + url);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(5000);
            try (InputStream is = ucon.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is)) {

                /*
                 * Read bytes to the Buffer until there is nothing more to read(-1).
                 */
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            }


            /* Write the bytes read to the file. */
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Writing starts only after the whole body has been read, so a failed download
                // never creates or truncates the target file.
                fos.write(baf.toByteArray());
                fos.flush();
            }
            // This is integer division, so a download that takes under a second logs 0.
            Log.d("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

        } catch (IOException e) {
            Log.d("DownloadManager", "Error: " + e);
        }


    }

}
