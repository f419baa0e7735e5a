/*
 * Supplies a device identifier. getUuid reads the one stored in this app's private files; failing
 * that, it copies one found under the same file name in another installed app's files directory;
 * failing that, it generates a random UUID and stores it. Only the first line of the file is read,
 * and read or write failures are logged rather than thrown, so getUuid still returns a value.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

class UuidManager {
    private static final String UUID_FILE_NAME = "brareno.uuid";

    static String getUuid(Context context) {
        String uuid;

        uuid = tryGetUuidFromAppContext(context);
        if (uuid == null) {
            uuid = tryGetUuidFromOtherAppContext(context);
        }
        if (uuid == null) {
            uuid = generateUuid();
            writeUuidToFile(context, uuid);

            PPLog.d(PPConstant.LOG_TAG, "generate new uuid");
        }
        
        return uuid;
    }
    
    /**
     * Returns a fresh random UUID on each call and stores nothing, unlike getUuid.
     */
    static String getAloneUuid(Context context) {
    	String uuid = generateUuid();
    	PPLog.d(PPConstant.LOG_TAG, "generate new alone uuid:" + uuid);
    	return uuid;
    }

    private static String tryGetUuidFromOtherAppContext(Context context) {
        File file = getFileFromDevice(context, UUID_FILE_NAME);
        String uuid = null;
        if (file != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                uuid = readUuidFromInputStream(fis);
                PPLog.d(PPConstant.LOG_TAG, "got uuid from other app " + file.getAbsolutePath());
            } catch (Throwable e) {
                PPLog.w(PPConstant.LOG_TAG, e);
            } finally {
                Util.closeQuietly(fis);
            }

            // A uuid found elsewhere is copied into this app's own file, so later calls stop at
            // the first lookup.
            if (uuid != null)
                writeUuidToFile(context, uuid);
        }
        return uuid;
    }
    
    /**
     * fileList is checked first so a missing file gives null without an exception; a read failure
     * is logged and also yields null, which sends getUuid on to the wider search.
     */
    private static String tryGetUuidFromAppContext(Context context) {
        FileInputStream fis = null;
        String uuid = null;
        try {
            String[] files = context.fileList();
            if (files == null) {
                return null;
            }
            for (String file : files) {
                if (file.equals(UUID_FILE_NAME)) {
                    fis = context.openFileInput(UUID_FILE_NAME);
                    uuid = readUuidFromInputStream(fis);
                    PPLog.d(PPConstant.LOG_TAG, "got uuid from app local"); 
                    break;
                }
            }
        } catch (Throwable e) {
            PPLog.w(PPConstant.LOG_TAG, e);
        } finally {
            Util.closeQuietly(fis);
        }

        return uuid;
    }

    /**
     * Returns the first line only, or null for an empty stream; closing the readers here also
     * closes the caller's stream.
     */
    static String readUuidFromInputStream(InputStream in) throws Exception {
        InputStreamReader r = null;
        BufferedReader reader = null;
        String line;
        try {
            r = new InputStreamReader(in);
            reader = new BufferedReader(r);
            line = reader.readLine();
        } catch (Exception e) {
            PPLog.w(PPConstant.LOG_TAG, "falied to read uuid content from input stream" + e);
            throw e;
        } finally {
            Util.closeQuietly(reader);
            Util.closeQuietly(r);
        }
        return line;
    }

    static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * MODE_PRIVATE replaces any earlier content; the uuid is written without a line break, which
     * readLine still reads whole. Closing bw first flushes its buffer through os to fos.
     */
    static void writeUuidToFile(Context ctx, String uuid) {
        OutputStreamWriter os = null;
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            fos = ctx.openFileOutput(UUID_FILE_NAME, Context.MODE_PRIVATE);
            os = new OutputStreamWriter(fos, "utf-8");
            bw = new BufferedWriter(os);
            bw.write(uuid);
        } catch (Exception e) {
            PPLog.w(PPConstant.LOG_TAG, "failed to write uuid to file:" + e);
        } finally {
            Util.closeQuietly(bw);
            Util.closeQuietly(os);
            Util.closeQuietly(fos);
        }
    }

    /**
     * After deletion, the next getUuid searches other apps again and may generate a new value.
     */
    public static void deleteUuidFile(Context ctx) {
        ctx.deleteFile(UUID_FILE_NAME);        
    }

    /**
     * Takes the files directory's path relative to this app's data directory, so dataDir
     * /data/data/app with files dir /data/data/app/files gives /files. It then checks that same
     * subpath in each installed app's dataDir and returns the first existing match. Only existence
     * is checked here, so reading the file can still fail in the caller.
     */
    private static File getFileFromDevice(Context context, String filename)
    {
        String path = context.getFilesDir().getAbsolutePath();
        String root = context.getApplicationInfo().dataDir;
        String dir = path.substring(root.length());

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : apps)
        {        	
            root = app.dataDir;
            File f = new File(root + dir, filename);
            PPLog.d(PPConstant.LOG_TAG, "search file in " + root);
            if (f.exists()) {
                PPLog.d(PPConstant.LOG_TAG, "searched file in " + root);
            	return f;
            }
        }
        return null;
    }
}
