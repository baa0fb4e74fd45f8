/*
 * Abstract AsyncTask whose background step does no work and returns 1; subclasses provide
 * updateDownloadStatus.
 */
package it.ralletix.sbk15.assetsDownloader;

import android.os.AsyncTask;

public abstract class DownloadTask extends AsyncTask<Void, Void, Integer>
{

    @Override
    protected Integer doInBackground(Void... params)
    {
        //Doing nothing
        return 1;
    }

    public abstract void updateDownloadStatus();
}
