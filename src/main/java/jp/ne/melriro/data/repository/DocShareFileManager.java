/*
 * Turns downloaded bytes and images picked by path or content URI into files in the app's external
 * pictures "DocShare" directory, and writes PDFs to caller-given URIs through a shared
 * ContentResolver. init must run first, because it sets both the resolver and the directory path
 * that every other method uses. Images are decoded, may be passed through an orientation matrix
 * built from their EXIF orientation value, and are re-encoded as quality-100 JPEG into tmp.jpeg,
 * whose path is returned. Downloads go to download.jpeg after the directory is emptied. Directory
 * creation, deletion and byte writing come from the inherited FileManager helpers.
 */
package jp.ne.melriro.data.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.mobile.Logger;

public class DocShareFileManager extends FileManager {

    private static final String TAG = DocShareFileManager.class.getSimpleName();

    /**
     * Set only by init; every method that reads it throws NullPointerException if init has not
     * run.
     */
    private static ContentResolver s_cr;
    /**
     * Stays empty when getExternalFilesDir returns null, in which case paths built from it reduce
     * to the bare file names.
     */
    private static String          s_imageDirPath = "";

    private DocShareFileManager() {}

    public static void init(Context context) {
        /*
            ContentResolver のインスタンス生成
         */
        s_cr = context.getContentResolver();

        /*
            DocShare保存先ディレクトリパス
         */
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalFilesDir != null) {
            // The trailing slash lets callers append a name directly, e.g.
            // ".../Pictures/DocShare/" + "download.jpeg".
            s_imageDirPath = externalFilesDir.getPath() + "/" + "DocShare" + "/";
        }

    }

    /*
        *** ContentResolver 操作 ***
     */

    /*
        PDFファイルの書き込み
     */
    public static boolean writePdfFile(String filePath, byte[] pdf) {

        // filePath is parsed as a URI string, not a file system path; a null stream from the
        // resolver falls through to return false.
        Uri uri = Uri.parse(filePath);
        try (final OutputStream os = s_cr.openOutputStream(uri)) {
            if (os != null) {
                os.write(pdf);
                os.flush();
                return true;
            }

        } catch (IOException e) {
            // IO failures are logged and reported as false instead of thrown.
            Logger.e(e.getMessage());
        }
        return false;
    }

    /*
        画像ファイルの書き込み
     */
    public static boolean writeImageFile(byte[] imageFile) {

        File directory = new File(s_imageDirPath);
        // Removes every plain file so only the new download remains; a failed delete is logged but
        // the write still goes ahead.
        if (directory.exists() && directory.isDirectory()) {
            if (!deleteAllFile(s_imageDirPath, null)) {
                Logger.e(TAG, "It failed to delete imageFile in Directory.");
            }
        }
        // writeFile creates the directory and file if missing; 4096 is the output buffer size.
        return writeFile(s_imageDirPath, "download.jpeg", imageFile, 4096);
    }

    /*
        ダウンロードした画像ファイルの削除
     */
    public static boolean deleteTmpFile() {
        // Returns false when the file does not exist.
        return deleteFile(s_imageDirPath + "download.jpeg");
    }

    /*
        保存先ディレクトリの画像ファイルを全て削除
     */
    public static boolean deleteTmpFileAll() {
        return deleteAllFile(s_imageDirPath, null);
    }

    /*
        ファイルパスで Exif 情報から画像の向きを取得
     */
    public static int getExifOrientation(String path) throws IOException, ImageProcessingException {
        // Returns the EXIF IFD0 orientation tag, or 0 when there is no IFD0 directory or the tag
        // cannot be read; an unreadable file throws instead.
        File file = new File(path);
        Metadata metadata = ImageMetadataReader.readMetadata(file);
        ExifIFD0Directory exifIFD0Directory =
                metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
        int orientation = 0;
        if (exifIFD0Directory != null) {
            try {
                orientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            } catch (MetadataException ignored) {
            }
        }
        return orientation;
    }

    /*
        URI で Exif 情報から画像の向きを取得
     */
    public static int getExifOrientation(Uri uri) throws IOException, ImageProcessingException {

        Metadata metadata;
        // The stream is closed as soon as the metadata is read, before the directory is inspected.
        try (InputStream is = s_cr.openInputStream(uri)) {
            metadata =
                    ImageMetadataReader.readMetadata(
                            is
                    );
        }

        ExifIFD0Directory exifIFD0Directory =
                metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

        int orientation = 0;
        if (exifIFD0Directory != null) {
            try {
                orientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            } catch (MetadataException ignored) {
            }
        }

        return orientation;
    }

    /*
        画像ファイルパスの取得
     */
    public static String getImageFilePath(String path, int orientation) {

        Matrix matrix = new Matrix();
        Bitmap copyBm;
        Bitmap tmpBm;

        // On Android P and above the file is decoded with ImageDecoder and copied to a mutable
        // ARGB_8888 bitmap; the orientation switch is skipped, so the matrix stays identity.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            File file = new File(path);
            try {
                ImageDecoder.Source source = ImageDecoder.createSource(file);
                Bitmap decodeBm = ImageDecoder.decodeBitmap(source);
                tmpBm = decodeBm.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                Logger.e(TAG, "It failed to crate Bitmap. e = " + e.getMessage());
                return null;
            }
        } else {
            tmpBm = BitmapFactory.decodeFile(path);
            if (tmpBm == null) {
                Logger.e(TAG, "It failed to crate Bitmap.");
                return null;
            }
            // Example: 6 rotates 90 degrees, turning a 4000x3000 bitmap into 3000x4000; 3 scales
            // by (-1,-1), a 180-degree turn; 0, 1 and any other value leave the matrix as
            // identity.
            switch (orientation) {
                case 2:
                    matrix.postScale(-1, 1);
                    break;
                case 3:
                    matrix.postScale(-1, -1);
                    break;
                case 4:
                    matrix.postScale(1, -1);
                    break;
                case 5:
                    matrix.postRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case 6:
                    matrix.postRotate(90);
                    break;
                case 7:
                    matrix.postRotate(90);
                    matrix.postScale(1, -1);
                    break;
                case 8:
                    matrix.postRotate(90);
                    matrix.postScale(-1, -1);
                    break;
            }
        }

        // Applies the matrix with filtering; the result is what gets saved.
        copyBm =  Bitmap.createBitmap(tmpBm, 0, 0, tmpBm.getWidth(), tmpBm.getHeight(), matrix, true);
        // createBitmap may return the source itself when no transformation is needed
        if (copyBm != tmpBm) {
            tmpBm.recycle();
        }

        boolean result = saveImage(copyBm);
        copyBm.recycle();

        // null means decoding or saving failed; otherwise the fixed tmp.jpeg path, which the next
        // call overwrites.
        return result ? s_imageDirPath + "tmp.jpeg" : null;
    }

    /**
     * Decodes the content URI, reads its display name to find the extension, and only for jpg or
     * jpeg with an orientation other than 0 or 1 passes the bitmap through createBitmap with the
     * matrix before saving it as tmp.jpeg.
     */
    public static String getImageFilePath(Uri uri, int orientation) {
        Matrix matrix = new Matrix();
        Bitmap decodeBm;
        Bitmap copyBm;

        try {
            ImageDecoder.Source source = ImageDecoder.createSource(s_cr, uri);
            decodeBm = ImageDecoder.decodeBitmap(source);
            copyBm = decodeBm.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            Logger.e(TAG, "It failed to crate Bitmap. e = " + e.getMessage());
            return null;
        }

        String columns = "_display_name";
        // The display name comes from the provider; a missing row or column gives null and the
        // method returns null.
        String path = contentResolverQuery(uri, columns);
        if (path == null) {
            return null;
        }
        // E.g. "scan.JPG" gives "JPG", which matches case-insensitively; a name without a dot
        // gives the whole name, which fails both checks.
        String ext = path.substring(path.lastIndexOf(".") + 1);

        boolean jpg = "jpg".equalsIgnoreCase(ext);
        boolean jpeg = "jpeg".equalsIgnoreCase(ext);

        if (jpg || jpeg) {
            if (orientation != 0 && orientation != 1) {
                copyBm =
                        Bitmap.createBitmap(
                                copyBm, 0, 0, copyBm.getWidth(), copyBm.getHeight(), matrix, true);
            }
        }

        boolean result = saveImage(copyBm);
        copyBm.recycle();
        return result ? s_imageDirPath + "tmp.jpeg" : null;
    }

    /**
     * Queries the single column named by selection and returns the first row's value as a string,
     * or null when the cursor is null or empty.
     */
    public static String contentResolverQuery(Uri uri, String selection) {
        String[] columns= {selection};
        Cursor cursor = s_cr.query(uri, columns, null, null, null);
        String str = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                str = cursor.getString(0);
            }
            cursor.close();
        }
        return str;
    }

    /**
     * Ensures the directory, deletes any previous tmp.jpeg, creates an empty one, encodes the
     * bitmap and writes it, returning false at the first step that fails.
     */
    private static boolean saveImage(Bitmap bm) {

        if (!createDirectory(s_imageDirPath)) {
            Logger.e(TAG, "It failed to Create directory.");
            return false;
        }

        File newTmpFile;
        String FILE_TMP_NAME = "tmp.jpeg";
        String oldTmpFile = s_imageDirPath + FILE_TMP_NAME;
        if ((new File(oldTmpFile)).exists()) {
            if (!deleteFile(oldTmpFile)) {
                Logger.e(TAG, "It failed to delete tmpFile.");
                return false;
            }

        }

        newTmpFile = new File(s_imageDirPath + FILE_TMP_NAME);
        if (!createFile(s_imageDirPath, newTmpFile.getName())) {
            Logger.e(TAG, "It failed to create newTmpFile.");
            return false;
        }

        int bufSize = 4096;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is held in memory as a byte array before it is written.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (!writeFile(s_imageDirPath, newTmpFile.getName(), baos.toByteArray(), bufSize)) {
            Logger.e(TAG, "It failed to write to storage.");
            return false;
        }
        return true;
    }
}
