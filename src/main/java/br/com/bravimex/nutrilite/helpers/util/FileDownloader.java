/*
 * Streams an HTTP response body straight into a file in 8 KB chunks, so a large download never
 * sits whole in memory. It returns nothing, so callers judge the result by the file itself.
 */
package br.com.bravimex.nutrilite.helpers.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL serves into a file. Blocking network I/O, so callers run it off the UI thread.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /**
     * Overwrites the file with the response body. A failure is only logged and leaves the file with
     * whatever was written before it.
     */
    public static void downloadFile(String fileUrl, File file) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // getInputStream throws for an error status such as 404; the file is then never opened
            // and keeps its earlier content.
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }

            fileOutputStream.close();
            inputStream.close();
            urlConnection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "downloadFile ", e);
        }
    }
}
