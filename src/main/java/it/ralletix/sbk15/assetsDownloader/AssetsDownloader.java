/*
 * Runs a download or an install of an asset package as a background task and reports to native
 * code: a byte count after each chunk or zip entry, and one completion flag at the end. A download
 * streams each URL into its destination file and keeps a small binary info file beside it (offset,
 * Last-Modified, total size), rewritten after every chunk, so an interrupted download can resume
 * with an HTTP Range request; the info file is deleted once the file is whole. An install unzips
 * each entry under its installation path. In both, the first failing entry ends the package with
 * false and the rest are skipped.
 */
package it.ralletix.sbk15.assetsDownloader;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads and installs asset packages for the native side in a background task, and reports the
 * status and the completion to native code.
 */
public class AssetsDownloader
{
    /**
     * Chunk size for both copy loops; in a download every chunk also rewrites the info file and
     * publishes progress, so this sets how often those happen.
     */
    private     static final int                   BUFFER_SIZE = 64 * 1024;

    /**
     * Receives the running byte count and the package total.
     */
    public static native void setDownloadStatus(long i_lBytes, long i_lTotalBytes);
    public static native void setDownloadCompleted(boolean i_bSucceeded);

    /**
     * A path that does not exist is left alone, and nothing is reported either way.
     */
    public static void deleteFile(String i_szFileName)
    {
        File poFile = new File(i_szFileName);
        if (poFile.exists())
        {
            poFile.delete();
        }
    }

    /**
     * Returns at once; the outcome arrives later through setDownloadCompleted, as for
     * installPackage.
     */
    public static void downloadPackage(AssetsDownloadPackage i_poPackage)
    {
        new AssetsTask(i_poPackage, null).execute();
    }

    public static void installPackage(AssetsInstallPackage i_poPackage)
    {
        new AssetsTask(null, i_poPackage).execute();
    }

    /**
     * Runs one package, a download or an install, and returns 1 when every entry succeeded.
     */
    private static class AssetsTask extends DownloadTask
    {
        private AssetsDownloadPackage   m_poDownloadPackage = null;
        private AssetsInstallPackage    m_poInstallPackage = null;
        /**
         * Running progress count shared by all entries of the package: bytes written, plus on a
         * resumed download the bytes already on disk, or on install the compressed size of each
         * entry processed.
         */
        private long                    m_lBytes = 0;

        /**
         * Callers pass exactly one non-null package; doInBackground picks download whenever the
         * download package is set.
         */
        public AssetsTask(AssetsDownloadPackage i_poDownloadPackage, AssetsInstallPackage i_poInstallPackage)
        {
            m_poDownloadPackage = i_poDownloadPackage;
            m_poInstallPackage = i_poInstallPackage;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            boolean bSucceeded = (m_poDownloadPackage != null) ? download() : install();
            return bSucceeded ? 1 : 0;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            updateDownloadStatus();
        }

        @Override
        public void updateDownloadStatus()
        {
            // The total is whatever the package holds, not the server's sizes; with two 5-byte
            // files and a total of 10 the last report is (10, 10).
            long lTotalBytes = (m_poDownloadPackage != null) ? m_poDownloadPackage.getTotalBytes() : m_poInstallPackage.getTotalBytes();
            setDownloadStatus(m_lBytes, lTotalBytes);
        }

        @Override
        protected void onPostExecute(Integer i_iResult)
        {
            setDownloadCompleted(i_iResult == 1);
        }

        /**
         * Files finished before a failure stay on disk, and the failing entry keeps its partial
         * bytes and its info file, so a later run can resume it.
         */
        private boolean download()
        {
            for (int i = 0; i < m_poDownloadPackage.getSize(); i++)
            {
                DownloadAssetsInfo poInfo = m_poDownloadPackage.getDownloadAssetInfo(i);
                File poDest = new File(poInfo.getFileNameDest());
                // The info file sits in the destination's folder under the name the entry
                // supplies.
                File poInfoFile = new File(poDest.getParentFile(), poInfo.getZipInfoFileName());
                try
                {
                    // A leftover info file means an earlier run stopped midway; its three longs
                    // are read in the order writeInfoFile writes them, and a truncated file throws
                    // here and fails the package.
                    if (poInfoFile.exists())
                    {
                        DataInputStream poInfoInput = new DataInputStream(new FileInputStream(poInfoFile));
                        poInfo.setStartOffset(poInfoInput.readLong());
                        poInfo.setTimestamp(poInfoInput.readLong());
                        poInfo.setByteSize(poInfoInput.readLong());
                        poInfoInput.close();
                    }

                    HttpURLConnection poConnection = openConnection(poInfo);
                    // Only a 206 is checked: a server that ignores the Range and answers 200 is
                    // handled below by overwriting from byte zero.
                    if (poConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && poConnection.getLastModified() != poInfo.getTimestamp())
                    {
                        // The file changed on the server since the download began: fetch it whole.
                        poConnection.disconnect();
                        // Offset 0 makes openConnection leave out the Range header.
                        poInfo.setStartOffset(0);
                        poConnection = openConnection(poInfo);
                    }

                    // Any status other than 200 or 206, such as 404, fails the package at this
                    // entry.
                    int iStatus = poConnection.getResponseCode();
                    if (iStatus != HttpURLConnection.HTTP_OK && iStatus != HttpURLConnection.HTTP_PARTIAL)
                    {
                        Log.e("download", "HTTP " + iStatus + " for " + poInfo.getUrlSrc());
                        poConnection.disconnect();
                        return false;
                    }
                    // A 206 appends to the bytes already on disk and counts them as done; a 200
                    // carries the whole file, so the destination is truncated and the offset
                    // reset. Example: a stored offset of 2 with a 206 adds 2 now and 3 while
                    // streaming, 5 in all.
                    boolean bAppend = (iStatus == HttpURLConnection.HTTP_PARTIAL);
                    if (bAppend)
                    {
                        m_lBytes += poInfo.getStartOffset();
                    }
                    else
                    {
                        poInfo.setStartOffset(0);
                    }
                    poInfo.setTimestamp(poConnection.getLastModified());
                    // Total size is the offset plus the body length, e.g. 2 + 3 = 5 on a resume
                    // from byte 2.
                    poInfo.setByteSize(poInfo.getStartOffset() + poConnection.getContentLengthLong());

                    InputStream poInput = poConnection.getInputStream();
                    FileOutputStream poOutput = new FileOutputStream(poDest, bAppend);
                    byte[] aBuffer = new byte[BUFFER_SIZE];
                    int iRead;
                    while ((iRead = poInput.read(aBuffer)) != -1)
                    {
                        poOutput.write(aBuffer, 0, iRead);
                        // After each chunk the stored offset is the count of bytes written so far,
                        // so a stopped download resumes near where it stopped.
                        poInfo.setStartOffset(poInfo.getStartOffset() + iRead);
                        writeInfoFile(poInfoFile, poInfo);
                        m_lBytes += iRead;
                        publishProgress();
                    }
                    poOutput.close();
                    poInput.close();
                    poConnection.disconnect();
                    // Removing the info file marks the entry complete, so a later run does not try
                    // to resume it.
                    deleteFile(poInfoFile.getPath());
                }
                catch (Exception e)
                {
                    Log.e("download", "Exception = " + e.getMessage() + e.getCause());
                    return false;
                }
            }
            return true;
        }

        /**
         * Any entry that cannot be opened, or any exception while unzipping, stops with false; the
         * finally block hands each opened stream back to its info object even on failure.
         */
        private boolean install()
        {
            for (int i = 0; i < m_poInstallPackage.getSize(); i++)
            {
                AssetsInfo poInfo = m_poInstallPackage.getAssetInfo(i);
                ZipInputStream poZipInputStream = poInfo.open();
                if (poZipInputStream == null)
                {
                    return false;
                }
                try
                {
                    ZipEntry poEntry;
                    byte[] aBuffer = new byte[BUFFER_SIZE];
                    while ((poEntry = poZipInputStream.getNextEntry()) != null)
                    {
                        // Entry names may contain folders, which end up below the installation
                        // path.
                        File poFile = new File(poInfo.getInstallationPath(), poEntry.getName());
                        if (poEntry.isDirectory())
                        {
                            poFile.mkdirs();
                        }
                        else
                        {
                            // Parent folders are made first because a zip need not list a
                            // directory entry before its files, e.g. extra/data.txt without
                            // extra/.
                            poFile.getParentFile().mkdirs();
                            FileOutputStream poOutput = new FileOutputStream(poFile);
                            int iRead;
                            // read on a ZipInputStream stops at the end of the current entry, so
                            // this loop copies one file.
                            while ((iRead = poZipInputStream.read(aBuffer)) != -1)
                            {
                                poOutput.write(aBuffer, 0, iRead);
                            }
                            poOutput.close();
                        }
                        // Progress counts compressed bytes, so it fits a total given as the zips'
                        // compressed sizes.
                        m_lBytes += poEntry.getCompressedSize();
                        publishProgress();
                    }
                }
                catch (Exception e)
                {
                    Log.e("install", "Exception = " + e.getMessage() + e.getCause());
                    return false;
                }
                finally
                {
                    poInfo.close(poZipInputStream);
                }
            }
            return true;
        }

        /**
         * Only a positive offset adds an open-ended Range, e.g. offset 2 sends bytes=2-; offset 0
         * asks for the whole file.
         */
        private static HttpURLConnection openConnection(DownloadAssetsInfo i_poInfo) throws Exception
        {
            HttpURLConnection poConnection = (HttpURLConnection) new URL(i_poInfo.getUrlSrc()).openConnection();
            if (i_poInfo.getStartOffset() > 0)
            {
                poConnection.setRequestProperty("Range", "bytes=" + i_poInfo.getStartOffset() + "-");
            }
            return poConnection;
        }

        /**
         * Overwrites the info file with three longs, 24 bytes, in the order download reads them
         * back: offset, Last-Modified, total size.
         */
        private static void writeInfoFile(File i_poInfoFile, DownloadAssetsInfo i_poInfo) throws Exception
        {
            DataOutputStream poInfoOutput = new DataOutputStream(new FileOutputStream(i_poInfoFile));
            poInfoOutput.writeLong(i_poInfo.getStartOffset());
            poInfoOutput.writeLong(i_poInfo.getTimestamp());
            poInfoOutput.writeLong(i_poInfo.getByteSize());
            poInfoOutput.close();
        }
    }
}
