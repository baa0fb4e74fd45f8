/*
 * Holds one download entry: a destination name, a source URL and a per-entry info file name. The
 * start offset, timestamp and byte size start at 0 and are set later through setters.
 */
package it.ralletix.sbk15.assetsDownloader;

public class DownloadAssetsInfo
{
    private     static final String                ZIP_INFO_FILENAME_PREFIX = "zip_infos_";
    private     static final String                ZIP_INFO_FILENAME_EXTENSION = ".bin";

    private String                 m_szFileNameDest = null;
    private String                 m_szUrlSrc = null;
    private String                 m_szZipInfoFileName = null;
    private long                   m_lStartOffset = 0;
    private long                   m_lTimestamp = 0;
    private long                   m_lByteSize = 0;

    public DownloadAssetsInfo(String i_szFileNameDest, String i_szUrlSrc, int i_iIndex)
    {
        m_szFileNameDest = i_szFileNameDest;
        m_szUrlSrc = i_szUrlSrc;
        // The file name comes from the entry's index, so index 3 gives zip_infos_3.bin; names are
        // distinct as long as the indices are.
        m_szZipInfoFileName = ZIP_INFO_FILENAME_PREFIX + i_iIndex + ZIP_INFO_FILENAME_EXTENSION;
    }

    public String getFileNameDest()
    {
        return m_szFileNameDest;
    }

    public String getUrlSrc()
    {
        return m_szUrlSrc;
    }

    public String getZipInfoFileName()
    {
        return m_szZipInfoFileName;
    }

    public long getStartOffset()
    {
        return m_lStartOffset;
    }

    public void setStartOffset(long i_lStartOffset)
    {
        m_lStartOffset = i_lStartOffset;
    }

    public long getTimestamp()
    {
        return m_lTimestamp;
    }

    public void setTimestamp(long i_lTimestamp)
    {
        m_lTimestamp = i_lTimestamp;
    }

    public long getByteSize()
    {
        return m_lByteSize;
    }

    public void setByteSize(long i_lByteSize)
    {
        m_lByteSize = i_lByteSize;
    }
}
