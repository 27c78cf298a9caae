/*
 * Writes the JPEG on a background thread and reports back on the main thread. A saved file goes to
 * the listener; a failed write shows a toast and the listener is not called. appFolder is also
 * used by CameraActivity, so captures and saved results share one folder.
 */
package com.km.ghostcameraphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.ghostcameraphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a JPEG to a new file in the app's folder under the external Pictures
 * folder, then hands that file to the listener on the main thread.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    public interface OnImageSavedListener {
        void onImageSaved(File file);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final OnImageSavedListener listener;

    public SaveImageTask(Context context, Bitmap bitmap, OnImageSavedListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    /** The app's folder under the external Pictures folder, made when missing. */
    public static File appFolder(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The result is not checked, since mkdirs also returns false for a folder that already
        // exists.
        folder.mkdirs();
        return folder;
    }

    @Override
    protected File doInBackground(Void... params) {
        // The millisecond timestamp gives each save its own file.
        File file = new File(appFolder(context), "ghost_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on every path; failing to open, write or close
        // turns into a null result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Null comes only from the IOException path in doInBackground.
        if (file != null) {
            listener.onImageSaved(file);
        } else {
            Toast.makeText(context, R.string.unable_to_save, Toast.LENGTH_LONG).show();
        }
    }
}
