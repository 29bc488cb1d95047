/*
 * Manages the app's folder tree on external storage: a hidden top folder with apk, user and goods
 * subfolders. init creates the tree when storage is mounted, and the delete helpers clear files
 * from a given path or from the two image folders. No state is kept besides the path constants.
 */
package scale.bt.android.com.fingerprint_lock.util;

import android.os.Environment;

import java.io.File;

public class SocSdcardUtils {

    /**
     * Paths are fixed once, when the class loads, from the external storage root.
     */
    public static final String SOC_TOP_DIR = Environment.getExternalStorageDirectory() + "/.com.android.bt.scale";
    public static final String SOC_APK_DIR = Environment.getExternalStorageDirectory() + "/.com.android.bt.scale/apk";
    public static final String SOC_USER_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/.com.android.bt.scale/user";
    public static final String SOC_GOODS_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/.com.android.bt.scale/goods";

    /**
     * Returns true whenever storage is mounted, even if a mkdirs call fails, since its results are
     * ignored.
     */
    public static boolean init() {
        boolean isExix = false;
        if (isExistSdcard()) {
            isExix = true;
            File topDir = new File(SOC_TOP_DIR);
            if (!topDir.exists()) {
                topDir.mkdirs();
            }

            File subDir = new File(SOC_APK_DIR);
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
            File userDir = new File(SOC_USER_IMAGE_DIR);
            if (!userDir.exists()) {
                userDir.mkdirs();
            }
            File goodsDir = new File(SOC_GOODS_IMAGE_DIR);
            if (!goodsDir.exists()) {
                goodsDir.mkdirs();
            }
        }
        return isExix;
    }

    public static boolean isExistSdcard() {
        boolean isCheck = false;
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            isCheck = true;
        }
        return isCheck;
    }

    public static boolean isFileExit(String fullPath) {
        File file = new File(fullPath);
        return file.exists();
    }

    public static void deleteFile(String fullPath) {
        File file = new File(fullPath);
        // Directories are left alone; the delete result is ignored.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static void deleteDirAllFile(String Path) {
        File file = new File(Path);
        if (file.exists() && file.isDirectory()) {
            // listFiles returns null on an I/O error, hence the early return.
            File[] filearr = file.listFiles();
            if (filearr == null) {
                return;
            }
            for (int i = 0; i < filearr.length; i++) {
                // Only direct children are removed; File.delete fails on a non-empty subfolder, so
                // such folders remain.
                filearr[i].delete();
            }
        }
    }

    public static void deleteGoodDirFile() {
        File file = new File(SOC_GOODS_IMAGE_DIR);
        // If the folder is missing, listFiles returns null and the method returns at the null
        // check.
        if (file.exists() || file.isDirectory()) {
            File[] filearr = file.listFiles();
            if (filearr == null) {
                return;
            }
            File tmpFile = null;
            for (int i = 0; i < filearr.length; i++) {
                tmpFile = filearr[i];
                // Files whose names begin with "android_" are kept.
                if (!tmpFile.getName().startsWith("android_")) {
                    filearr[i].delete();
                }
            }
        }
    }

    public static void deleteUserDirFile() {
        File file = new File(SOC_USER_IMAGE_DIR);
        if (file.exists() || file.isDirectory()) {
            File[] filearr = file.listFiles();
            if (filearr == null) {
                return;
            }
            File tmpFile = null;
            for (int i = 0; i < filearr.length; i++) {
                tmpFile = filearr[i];
                // Files whose names begin with "user_" are kept; all others in the user folder are
                // deleted.
                if (!tmpFile.getName().startsWith("user_")) {
                    filearr[i].delete();
                }
            }
        }
    }

}
