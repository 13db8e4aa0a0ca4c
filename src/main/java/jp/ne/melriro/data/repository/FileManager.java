/*
 * Static file-system helpers over java.io.File used by subclasses in this package: creating
 * directories and files, deleting one file or every plain file in a directory, writing and reading
 * text or bytes, and listing or totalling files. Most helpers catch IO, null and security
 * exceptions, log them, and report failure as false, null or a negative code instead of throwing.
 * Creation cascades: createFile calls createDirectory, and writeTextFile and writeFile call
 * createFile, so callers need not prepare directories first. writeFile joins its path by plain
 * concatenation, so its directory argument must end with a separator.
 */
package jp.ne.melriro.data.repository;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;

public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    // ファイルの書き込み結果
    static final int FAILED_WRITE = -1;
    /**
     * Returned when writing fails on a file this call just created; FAILED_WRITE covers a
     * pre-existing file or a file that could not be created.
     */
    static final int FAILED_WRITE_NEW_FILE = -2;
    static final int SUCCESS_WRITE = 0;
    /**
     * Non-negative codes are successes, so callers can test result >= 0.
     */
    static final int SUCCESS_WRITE_NEW_FILE = 1;

    static ActivityControllerInterface s_acInterface;

    FileManager() {}

    /*
        *** ディレクトリ(ファイルクラス) 操作 ***
     */

    // ディレクトリの生成
    static boolean createDirectory(String dirPath) {

        try {

            File directory = new File(dirPath);
            // An existing directory counts as success; mkdirs also creates missing parents and
            // returns false if a regular file already occupies the path.
            if ((directory.exists() && directory.isDirectory())) {
                return true;
            }

            return directory.mkdirs();

        } catch (NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return false;
    }

    /*
        *** ファイル(ファイルクラス) 操作 ***
     */

    // ファイルの生成
    static boolean createFile(String dirPath, String fileName) {

        try {
            boolean result = createDirectory(dirPath);
            if (!result) {
                return false;
            }

            File file = new File(dirPath, fileName);
            // An existing file counts as success and is not truncated here; createNewFile returns
            // false if a directory has that name.
            if ((file.exists() && file.isFile())) {
                return true;
            }
            return file.createNewFile();

        } catch (IOException | NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return false;
    }

    // ファイルの削除
    public static boolean deleteFile(String filePath) {

        try {
            File file = new File(filePath);
            // Only regular files are deleted; directories and missing paths give false.
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        } catch (NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return false;
    }

    // ファイルの一括削除
    static boolean deleteAllFile(String dirPath, FilenameFilter fn) {

        try {

            File dir = new File(dirPath);
            // A missing directory gives false here, unlike getFileList, which returns an empty
            // array.
            if (!(dir.exists() && dir.isDirectory())) {
                return false;
            }

            File[] fileList = getFileList(dirPath, fn); // ファイルリストを取得します
            if (fileList != null) {

                // Deletion continues after a failure so one stuck file does not block the rest;
                // the result is true only if every file went, and true for an empty directory.
                boolean sts = true;
                for (File file : fileList) {
                    if (!deleteFile(file.getPath())) {
                        sts = false;
                    }
                }
                return sts;
            }

        } catch (NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return false;
    }

    /*
        *** ファイル操作用 ***
     */

    // ファイルに対して文字列を書き込みます
    static int writeTextFile(
            String dirPath,
            String fileName,
            String data,
            Charset charset,
            boolean isAppend
    ) {
        File file = null;
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        int result = FAILED_WRITE_NEW_FILE;
        boolean isNewFile = false; // 新規ファイルか否か判定

        try {

            file = new File(dirPath, fileName);
            // isNewFile selects the code pair: a new file written gives 1, an existing one 0.
            if (!(file.exists() && file.isFile())) {
                boolean sts = createFile(dirPath, fileName);
                if (!sts) {
                    return FAILED_WRITE;
                }
                isNewFile = true;
            }

            // A file that exists but cannot be written is rejected before any stream is opened.
            if (!file.canWrite()) {
                return isNewFile ? FAILED_WRITE_NEW_FILE : FAILED_WRITE;
            }

            // isAppend true appends, false truncates; a newline always follows data, so "abc" is
            // stored as "abc\n".
            fos = new FileOutputStream(file.getPath(), isAppend);
            writer = new OutputStreamWriter(fos, charset);
            writer.write(data + "\n");
            writer.flush();
            return isNewFile ? SUCCESS_WRITE_NEW_FILE : SUCCESS_WRITE;

        } catch (IOException | NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
            result = isNewFile ? FAILED_WRITE_NEW_FILE : FAILED_WRITE;

        } finally {

            try {
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    /*
        バイト単位でファイルを書き込みます
     */
    static boolean writeFile(String dirPath, String fileName, byte[] data, int size) {

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        boolean result = false;

        // Its result is not checked; FileOutputStream below also creates the file when the
        // directory exists.
        createFile(dirPath, fileName);

        try {
            // E.g. "/x/DocShare/" + "tmp.jpeg"; without the trailing slash the name would merge
            // into the directory name.
            fos = new FileOutputStream(dirPath + fileName);
            bos = new BufferedOutputStream(fos, size);
            dos = new DataOutputStream(bos);

            dos.write(data);
            dos.flush();

            result = true;

        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Logger.e(TAG, e.getMessage());

        } finally {

            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    // ファイルよりテキストデータを取得します
    static String readTextFileData(String filePath, Charset charset) {

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder buf = new StringBuilder();
        File file;

        try {
            file = new File(filePath);
            if (!(file.exists() && file.isFile())) {
               return null;
            }
            fis = new FileInputStream(file.getPath());
            isr = new InputStreamReader(fis, charset); // 文字コード指定をここで出来る
            br = new BufferedReader(isr);

            String line;
            // readLine strips line terminators and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n" and an empty file gives "".
            while ((line = br.readLine()) != null) {
                buf.append(line).append("\n");
            }
            return buf.toString();

        } catch (IOException | NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());

        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    /*
        バイトデータファイルを取得します
     */
    static byte[] readFileData(String filePath) {

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        File file;

        try {

            file = new File(filePath);
            if (!(file.exists() && file.isFile())) {
                return null;
            }

            fis = new FileInputStream(file.getPath());
            baos = new ByteArrayOutputStream();

            final byte[] buf = new byte[1024];
            int length;
            // read returns -1 at end of file; each pass copies at most 1024 bytes.
            while (( length = fis.read(buf)) >= 0) {
                baos.write(buf, 0, length);
            }
            baos.flush();

            return baos.toByteArray();

        } catch (IOException | NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());

        } finally {

            try {
                if (baos != null) {
                    baos.close();
                }
                if (fis != null) {
                    fis.close();
                }

            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    // ファイルリストを取得します
    static File[] getFileList(String dirPath, FilenameFilter fn) {

        try {

            File dir = new File(dirPath);
            if (!(dir.exists() && dir.isDirectory())) {
                // A missing directory or a failed listing gives an empty array; null comes only
                // from a caught exception.
                return new File[0];
            }

            File[] fileList = dir.listFiles(fn);
            if (fileList == null) {
                return new File[0];
            }

            ArrayList<File> tmpList = new ArrayList<>();
            for (File file : fileList) {
                // Subdirectories are dropped, not searched, so callers see only top-level plain
                // files.
                if (file.isFile()) {
                    tmpList.add(file); // ファイルのみ追加
                }
            }
            fileList = tmpList.toArray(new File[0]);
            return fileList;

        } catch (NullPointerException | SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return null;
    }

    // ファイルの合計サイズを取得
    static long getFileTotalSize(String dirPath, FilenameFilter fn) {

        // Sums the lengths of top-level plain files only; a missing or empty directory gives 0.
        long size = 0;
        try {

            File[] fileList = getFileList(dirPath, fn); // ファイルリストを取得します
            if (fileList != null) {
                for (File file : fileList) {
                    size += file.length();
                }
            }

        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        return size;
    }
}
