package com.brareno.core.internal.util;

import com.brareno.base.PPBase;
import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * File cache of downloaded images, under OptionalConfig.cacheDirPath or the app's cache dir; tmp/ holds downloads in progress.
 */
public final class Cache {

    private Cache() {
    }

    private static File getDir() {
        String path = PPCore.getInstance().getConfig().optionalConfig.cacheDirPath;
        File dir = path != null ? new File(path) : new File(PPBase.getAppContext().getCacheDir(), "pp_cache");
        dir.mkdirs();
        return dir;
    }

    public static File getTmpDir() {
        File tmp = new File(getDir(), "tmp");
        tmp.mkdirs();
        return tmp;
    }

    public static String getCacheFileName(String url) {
        return Util.getMd5(url);
    }

    public static void saveFile(String fileName, File file) {
        File target = new File(getDir(), fileName);
        target.delete();
        if (!file.renameTo(target)) {
            PPLog.w("pplus", "cache save failed: " + fileName);
        }
    }

    public static FileInputStream checkAndGetFileStream(String fileName) {
        try {
            return new FileInputStream(new File(getDir(), fileName));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** removes the downloads left in tmp/ */
    public static void cleanup() {
        File[] files = getTmpDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
