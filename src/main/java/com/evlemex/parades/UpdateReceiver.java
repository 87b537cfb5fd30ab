/*
 * On a local broadcast with the update action, asks the user whether to download new parade data.
 * On yes it shows a progress dialog and runs UpdateTask, which downloads a SQLite file to a ".tmp"
 * path beside the app database, renames it over the real file, closes the dialog and relaunches
 * the app's launch activity. The activity given to the constructor is used for the dialogs, the
 * database path and the restart, so the receiver must only be registered while that activity is
 * alive, as RouteActivity does between onResume and onPause.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Receives the update notifications from the application, and displays
 * an upgrade dialog.
 */
public class UpdateReceiver extends BroadcastReceiver
{
    /**
     * Shared by every registration; its action string must match the one the update broadcast is
     * sent with.
     */
    public static IntentFilter filter =
        new IntentFilter("com.evlemex.parades.Update");
    protected Activity activity;
    /**
     * Set by the Yes handler before the task starts and closed by the task once the download ends.
     */
    protected ProgressDialog progress;

    public UpdateReceiver(Activity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Dialogs need an Activity window, so the stored activity is used rather than the
        // broadcast's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("New parade data is available.  " +
            "Do you want to download the new data and restart the tracker?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Shown before the task starts, which cancels it when done.
                progress = ProgressDialog.show(activity, "",
                        "Downloading.  Please wait...", true);
                new UpdateTask().execute();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Downloads the update database file on another thread.
     */
    public class UpdateTask extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                URL url = new URL(TRACKER_URL);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Used only for the progress percentage below.
                int fileLength = connection.getContentLength();
                String path = activity.getDatabasePath(
                        activity.getResources().getString(R.string.db_name)).getPath();

                // Download the database into a temp local location.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(path + ".tmp"))
                {
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1)
                    {
                        total += count;
                        // The product is taken as a long before the int cast, so large files do
                        // not overflow: 500,000 of 2,000,000 bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                }

                File oldFile = new File(path + ".tmp");
                File newFile = new File(path);

                // Rename the temp database to the finished file.
                if (oldFile.renameTo(newFile))
                {
                    Log.v(LOG_TAG, "File renamed worked!");
                }
                else
                {
                    Log.v(LOG_TAG, "File renamed failed!");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Placed after the catch, so the dialog closes and the app restarts whether the
            // download succeeded or failed.
            progress.cancel();

            // Restart the application.
            Intent i = activity.getPackageManager().getLaunchIntentForPackage(
                activity.getPackageName());
            // CLEAR_TOP removes activities above an existing copy of the launch activity, so the
            // app comes back at its start screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            return null;
        }

        public static final String LOG_TAG = "parades";
        private static final String DB_PATH = "/data/data/com.evlemex.parades/databases/";
        private static final String TRACKER_URL =
                "https://www.routefeed.example/5/parades.sqlite";
    }
}
