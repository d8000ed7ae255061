/*
 * Creates or reuses a "downloads" folder in the app's files directory. Each call to
 * startDownloading starts its own thread, which streams the URL into filename.part, renames that
 * file to filename on success, and deletes it on any error. Progress, failure and end are posted
 * through a Handler on the main looper, to the listener that was set when the download started.
 */
package fr.zenberel.modules.common.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files over HTTP into an app-private folder, reporting progress, failure and end on the main thread.
 */
public class DownloadManager {

    public interface DownloadListener {
        void downloadProgressPercent(int percent);

        void downloadFailed();

        void downloadEnded();
    }

    private final File downloadDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;

    public DownloadManager(Activity activity) {
        File dir = new File(activity.getFilesDir(), "downloads");
        // The folder is null when it neither exists nor can be created; fileIsDownloaded then
        // always returns false.
        downloadDir = dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public String getFile(String filename) {
        return new File(downloadDir, filename).getAbsolutePath();
    }

    public boolean fileIsDownloaded(String filename) {
        return downloadDir != null && new File(downloadDir, filename).isFile();
    }

    public void delete(String filename) {
        new File(downloadDir, filename).delete();
    }

    /**
     * Downloads into a temporary file renamed to filename once complete, so a failed download leaves no file.
     */
    public void startDownloading(String url, String filename) {
        // Captured when the download starts, so calling setListener later does not change who
        // receives this download's callbacks.
        final DownloadListener target = listener;
        new Thread(() -> {
            File part = new File(downloadDir, filename + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200, such as 404 or 206, takes the failure path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // The length is -1 when the server does not send it, and then no progress is
                // posted.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (length > 0) {
                            // The multiplication is done in long before dividing, so large files
                            // do not overflow. For example, 4096 bytes done of 8192 gives 50. One
                            // update is posted for each buffer read.
                            int percent = (int) (done * 100 / length);
                            handler.post(() -> target.downloadProgressPercent(percent));
                        }
                    }
                }
                // The file appears under its final name only after the streams are closed and the
                // rename succeeds.
                if (!part.renameTo(new File(downloadDir, filename))) {
                    throw new IOException("rename failed");
                }
                handler.post(target::downloadEnded);
            } catch (Exception e) {
                // Catches HTTP errors, read and write errors, URL errors and a failed rename. The
                // partial file is removed before failure is reported.
                part.delete();
                handler.post(target::downloadFailed);
            }
        }, "download").start();
    }
}
