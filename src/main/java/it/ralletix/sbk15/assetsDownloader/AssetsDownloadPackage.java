/*
 * Ordered list of assets to download, each with a destination file name and a source URL, plus a
 * byte total that callers set. Each entry gets its position in the list when created, and
 * DownloadAssetsInfo builds its info file name from it.
 */
package it.ralletix.sbk15.assetsDownloader;

import java.util.ArrayList;

public class AssetsDownloadPackage
{
    private ArrayList<DownloadAssetsInfo>  m_poDownloadAssetsInfoArray = null;
    private long                           m_lTotalBytes;


    public AssetsDownloadPackage()
    {
        m_lTotalBytes = 0;
        m_poDownloadAssetsInfoArray = new ArrayList<DownloadAssetsInfo>();
    }

    public void addDownloadAssetInfo(String i_szFileNameDest, String i_szUrlSrc)
    {
        // The index equals the list size before the add, so entries are numbered 0, 1, 2 and so
        // on; after clearAll, numbering restarts at 0.
        m_poDownloadAssetsInfoArray.add(new DownloadAssetsInfo(i_szFileNameDest, i_szUrlSrc, m_poDownloadAssetsInfoArray.size()));
    }

    public DownloadAssetsInfo getDownloadAssetInfo(int i_iIndex)
    {
        return m_poDownloadAssetsInfoArray.get(i_iIndex);
    }

    public void setTotalBytes(long i_lSize)
    {
        m_lTotalBytes = i_lSize;
    }

    public long getTotalBytes()
    {
        return m_lTotalBytes;
    }

    public int getSize()
    {
        return m_poDownloadAssetsInfoArray.size();
    }

    public void clearAll()
    {
        // Only the entries are cleared; the byte total keeps its value.
        m_poDownloadAssetsInfoArray.clear();
    }
}
