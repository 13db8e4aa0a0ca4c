/*
 * Downloads a URL into the app's external Downloads/DocShare folder under a time-stamped name and
 * remembers a FileProvider URI for the result. The folder holds one download at a time because
 * files already there are deleted first. Any failure returns false.
 */
package jp.ne.melriro.mobile;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownload {
    private Uri m_dlFileName = null;

    public boolean fileDownloader(String strUrl, MainActivity mainActivity) {
        BufferedOutputStream bos = null;

        try {
            String fileName = getFilenameFromURL(strUrl);

            String time = ShareParts.getDateTime("_", "", "");

            File outdir = new File(
                    AppModule.getContext()
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/DocShare");
            // The extension is taken from the first dot in the URL's file name, so "report.v2.pdf"
            // yields ".v2.pdf"; a name without a dot makes substring throw, which the generic
            // catch turns into false.
            File outFile = new File(outdir, "DocShare_" + time + fileName.substring(fileName.indexOf(".")));

            Resources r = mainActivity.getResources();
            // The URI is built and stored before the folder is prepared or anything is downloaded,
            // so getDLFileName returns it even after a failed download.
            m_dlFileName = FileProvider.getUriForFile(
                    mainActivity,
                    r.getString(R.string.file_provider_authorities),
                    outFile);

            // Clears earlier downloads; the first file that cannot be deleted aborts with false.
            if (outdir.exists()) {
                for (File file : outdir.listFiles()) {
                    if (file.isFile()) {
                        if (!file.delete()) return false;
                    }
                }
            } else {
                if (!outdir.mkdirs()) return false;
            }

            bos = new BufferedOutputStream(new FileOutputStream(outFile, false), 10240);

            HttpClient http = new HttpClient();
            // The whole body is held in memory as one array before it is written.
            byte[] buf = http.getByteArray(strUrl);

            bos.write(buf);
            bos.flush();
            bos.close();

        } catch (IOException ex) {
            String exMsg = ex.getMessage();
            if (exMsg != null && (exMsg.contains("Network is unreachable") || exMsg.contains("No route to host"))) {
            }
            return false;

        } catch (Exception ex) {
            return false;
        } finally {
            try {
                // Closes the stream on paths that fail after opening it; errors while closing are
                // ignored.
                if (bos != null) bos.close();
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Takes the text after the last slash and drops any query, so "a/b/file.pdf?id=1" gives
     * "file.pdf".
     */
    private String getFilenameFromURL(String url) {
        String[] str = url.split("/");
        String filename = str[str.length - 1];
        if (filename.indexOf("?") > -1)
            filename = filename.substring(0, filename.indexOf("?"));
        return filename;
    }

    protected Uri getDLFileName() {
        return m_dlFileName;
    }
}
