/*
 * Runs AssetsDownloader against a local HTTP server on a free port and a temporary folder, with
 * background work run inline, and lastCall idles the main looper so the queued native callbacks
 * have run before they are read. It checks full downloads with progress, resuming from a leftover
 * info file when the server's Last-Modified still matches and starting over when it does not, a
 * 404 failing the package, and installs from app assets and from disk, where a missing zip fails
 * the install.
 */
package it.ralletix.sbk15.assetsDownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import it.ralletix.sbk15.Launcher;
import it.ralletix.sbk15.Launcher.EDT_AssetsType;
import it.ralletix.sbk15.NativeLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetsDownloaderTest
{
    // The served file's Last-Modified, as a date and in milliseconds.
    private static final String LAST_MODIFIED = "Wed, 01 Jul 2026 10:00:00 GMT";
    private static final long TIMESTAMP = 1782900000000L;
    private static final byte[] SERVED = {1, 2, 3, 4, 5};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> ranges = new ArrayList<String>();
    private HttpServer server;
    private AssetsDownloadPackage pack = new AssetsDownloadPackage();

    @Before
    public void setUp() throws Exception
    {
        // Background work runs in the calling thread, so the download or install has finished when
        // downloadPackage or installPackage returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves SERVED at /a.zip and /b.zip, from the Range's start when asked.
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Records each request's Range header, "null" when absent, so tests can see whether a
            // resume was asked for.
            ranges.add(String.valueOf(range));
            // Keeps only the header's digits, so "bytes=2-" gives 2.
            int from = (range == null) ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
            // /c.zip answers 404 with no body and is the failing case.
            if (exchange.getRequestURI().getPath().equals("/c.zip"))
            {
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                // A Range gets 206 and the tail from that byte, e.g. from 2 sends {3, 4, 5}; no
                // Range gets 200 and all 5 bytes.
                exchange.sendResponseHeaders((range == null) ? 200 : 206, SERVED.length - from);
                exchange.getResponseBody().write(SERVED, from, SERVED.length - from);
            }
            exchange.close();
        });
        server.start();
        NativeLibrary.calls.clear();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    private void add(String name)
    {
        // The destination is the entry's name in the temporary folder, and the URL asks the local
        // server for the same name.
        pack.addDownloadAssetInfo(folder.getRoot() + "/" + name, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
    }

    private byte[] read(String name) throws Exception
    {
        return Files.readAllBytes(new File(folder.getRoot(), name).toPath());
    }

    private String lastCall()
    {
        // Idles first so the callbacks the task queued have reached the native side.
        shadowOf(Looper.getMainLooper()).idle();
        return NativeLibrary.calls.get(NativeLibrary.calls.size() - 1);
    }

    @Test
    public void downloadsEachEntry() throws Exception
    {
        add("a.zip");
        add("b.zip");
        // Two 5-byte files, so the last status must be (10, 10).
        pack.setTotalBytes(10);
        AssetsDownloader.downloadPackage(pack);
        assertEquals("setDownloadCompleted(true)", lastCall());
        assertTrue(NativeLibrary.calls.contains("setDownloadStatus(10, 10)"));
        assertArrayEquals(SERVED, read("a.zip"));
        assertArrayEquals(SERVED, read("b.zip"));
        // A completed download must leave no info file behind.
        assertFalse(new File(folder.getRoot(), "zip_infos_1.bin").exists());
    }

    // Leaves an unfinished download of a.zip, its first two bytes and its info file, and resumes it.
    private void resume(long timestamp) throws Exception
    {
        // Two bytes on disk, the second (9) unlike the server's, so a true resume keeps the 9 and
        // a restart replaces it.
        Files.write(new File(folder.getRoot(), "a.zip").toPath(), new byte[] {1, 9});
        DataOutputStream info = new DataOutputStream(new FileOutputStream(new File(folder.getRoot(), "zip_infos_0.bin")));
        // Offset 2, the given Last-Modified, size 5, in the order the downloader reads them.
        info.writeLong(2);
        info.writeLong(timestamp);
        info.writeLong(5);
        info.close();
        pack = new AssetsDownloadPackage();
        add("a.zip");
        ranges.clear();
        AssetsDownloader.downloadPackage(pack);
        assertEquals("setDownloadCompleted(true)", lastCall());
    }

    @Test
    public void resumesOnlyAnUnchangedFile() throws Exception
    {
        resume(TIMESTAMP);
        // Same Last-Modified: one request from byte 2, and the file becomes {1, 9, 3, 4, 5}.
        assertEquals(Arrays.asList("bytes=2-"), ranges);
        assertArrayEquals(new byte[] {1, 9, 3, 4, 5}, read("a.zip"));

        // One second older: the 206 is dropped and a request without Range fetches the whole file.
        resume(TIMESTAMP - 1000);
        // The list was cleared in resume, so both entries come from this run: the ranged request,
        // then the full one.
        assertEquals(Arrays.asList("bytes=2-", "null"), ranges);
        assertArrayEquals(SERVED, read("a.zip"));

        // c.zip answers 404, so the package reports false.
        add("c.zip");
        AssetsDownloader.downloadPackage(pack);
        assertEquals("setDownloadCompleted(false)", lastCall());
    }

    @Test
    public void installsZipsFromAssetsAndDisk() throws Exception
    {
        // Creating a Launcher fills the static asset manager before installing from app assets.
        Robolectric.buildActivity(Launcher.class).setup();
        File external = folder.newFile("extra.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(external));
        zip.putNextEntry(new ZipEntry("extra/data.txt"));
        zip.write(SERVED);
        zip.close();

        AssetsInstallPackage install = new AssetsInstallPackage();
        // One zip is read from the app's assets by name and one from disk by path, each into its
        // own folder.
        install.addAssetInfo(folder.getRoot() + "/internal", "base_assets.zip", EDT_AssetsType.DT_INTERNAL_ASSETS);
        install.addAssetInfo(folder.getRoot() + "/external", external.getPath(), EDT_AssetsType.DT_EXTERNAL_ASSETS);
        AssetsDownloader.installPackage(install);
        assertEquals("setDownloadCompleted(true)", lastCall());
        assertTrue(new File(folder.getRoot(), "internal/base/placeholder.txt").isFile());
        assertArrayEquals(SERVED, read("external/extra/data.txt"));

        // The same package gets a third entry naming a zip absent from the assets; the earlier two
        // install again, then the third fails the package.
        install.addAssetInfo(folder.getRoot() + "/internal", "missing.zip", EDT_AssetsType.DT_INTERNAL_ASSETS);
        AssetsDownloader.installPackage(install);
        assertEquals("setDownloadCompleted(false)", lastCall());
    }
}
