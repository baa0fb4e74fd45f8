/*
 * Describes one asset zip to install, with an installation path, a zip file name and whether the
 * zip comes from the app's packaged assets or the file system, and opens it for reading. open
 * picks the source by type and returns a ZipInputStream, or null after logging any failure. close
 * closes that stream and then, for packaged assets, passes the installation path joined to the zip
 * name to AssetsDownloader.deleteFile. Callers open, read the entries, then hand the same stream
 * to close.
 */
package it.ralletix.sbk15.assetsDownloader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import it.ralletix.sbk15.Launcher;
import it.ralletix.sbk15.Launcher.EDT_AssetsType;

import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

public class AssetsInfo
{
    private String                  m_szInstallationPath = null;
    private String                  m_szZipFileName = null;
    private EDT_AssetsType          m_eAssetsType;

    public AssetsInfo(String i_szInstallationPath, String i_szZipFileName, EDT_AssetsType i_eAssetsType)
    {
        m_szInstallationPath = i_szInstallationPath;
        m_szZipFileName = i_szZipFileName;
        m_eAssetsType = i_eAssetsType;
    }

    public String getInstallationPath()
    {
        return m_szInstallationPath;
    }

    public String getZipFileName()
    {
        return m_szZipFileName;
    }

    public EDT_AssetsType getAssetsType()
    {
        return m_eAssetsType;
    }

    public ZipInputStream open()
    {
        try
        {
            FileInputStream         poFileInputStream = null;
            if (m_eAssetsType == EDT_AssetsType.DT_INTERNAL_ASSETS)
            {
                AssetManager poAssetManager = Launcher.getAssetManager();
                AssetFileDescriptor poFileDescriptor = poAssetManager.openFd(m_szZipFileName);
                // The stream from the asset descriptor starts at the asset's offset inside the
                // package, so the zip reader sees only this asset.
                poFileInputStream = poFileDescriptor.createInputStream();
            }
            else
            {
                // For every other type, the zip name is used directly as a file system path.
                poFileInputStream = new FileInputStream(m_szZipFileName);
            }

            if (poFileInputStream != null)
            {
                return new ZipInputStream(poFileInputStream);
            }

        }
        catch (Exception e)
        {
            Log.e("open", "Exception = " + e.getMessage() + e.getCause());
        }

        // Reached after any exception, so callers must check for null before reading.
        return null;
    }

    public void close(ZipInputStream i_poZipInputStream)
    {
        try
        {
            // A null argument throws here; the exception is caught and logged, and the deletion
            // below still runs.
            i_poZipInputStream.close();
        }
        catch (Exception e)
        {
            Log.e("open", "Exception = " + e.getMessage() + e.getCause());
        }

        if (m_eAssetsType == EDT_AssetsType.DT_INTERNAL_ASSETS)
        {
            AssetsDownloader.deleteFile(m_szInstallationPath + "/" + m_szZipFileName);
        }
    }
}
