/*
 * Collects the asset zips to install and keeps a running total of their sizes in bytes. For
 * packaged assets each size comes from the asset descriptor's length, and for other types from
 * File.length.
 */
package it.ralletix.sbk15.assetsDownloader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import it.ralletix.sbk15.Launcher;
import it.ralletix.sbk15.Launcher.EDT_AssetsType;

import java.io.File;
import java.util.ArrayList;

public class AssetsInstallPackage
{
    private ArrayList<AssetsInfo>       m_poAssetsInfoArray = null;
    private long                        m_lTotalBytes;

    public AssetsInstallPackage()
    {
        m_lTotalBytes = 0;
        m_poAssetsInfoArray = new ArrayList<AssetsInfo>();
    }

    public void addAssetInfo(String i_szInstallationPath, String i_szZipFileName, EDT_AssetsType i_eAssetType)
    {
        // The entry is added before its size is read, so a zip whose size lookup throws stays in
        // the list but adds nothing to the total.
        m_poAssetsInfoArray.add(new AssetsInfo(i_szInstallationPath, i_szZipFileName, i_eAssetType));

        try
        {
            if (i_eAssetType == EDT_AssetsType.DT_INTERNAL_ASSETS)
            {
                AssetManager poAssetManager = Launcher.getAssetManager();
                AssetFileDescriptor poFDescriptor = poAssetManager.openFd(i_szZipFileName);
                m_lTotalBytes += poFDescriptor.getLength();
                poFDescriptor.close();
            }
            else
            {
                File poFile = new File(i_szZipFileName);
                // File.length returns 0 for a missing file instead of throwing, so such a zip adds
                // 0.
                m_lTotalBytes += poFile.length();
            }
        }
        catch (Exception e)
        {
            Log.e("AddAssetsInfo", e.getMessage() + " " + e.getCause());
        }
    }

    public AssetsInfo getAssetInfo(int i_iIndex)
    {
        return m_poAssetsInfoArray.get(i_iIndex);
    }

    public long getTotalBytes()
    {
        return m_lTotalBytes;
    }

    public int getSize()
    {
        return m_poAssetsInfoArray.size();
    }
}
