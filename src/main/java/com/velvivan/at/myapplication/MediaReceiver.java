/*
 * Looks for a newer build of this same app on storage. When media is mounted, the receiver checks
 * the files directly in the mount folder whose names contain "Fluorescent" and ".apk". It compares
 * each archive's package name and versionCode with the installed app, and for the first newer one
 * it starts the system installer through a FileProvider content URI and then ends its own process.
 * findUpdatePackage scans any folder without the name filter and returns the newest qualifying APK
 * instead of installing it; checkLocalUpdateAtBackground runs that scan on a single-thread
 * executor.
 */
package com.velvivan.at.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.Executors;

public class MediaReceiver extends BroadcastReceiver {
    private static final String U_DISK_FILE_SUFFIX = ".apk";
    private static final String U_DISK_FILE_NAME = "Fluorescent";
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only ACTION_MEDIA_MOUNTED does any work; the other listed media actions are accepted and
        // ignored.
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_MOUNTED:
                final Uri data = intent.getData();
                if (data != null) {
                    // The intent data points at the mount folder; only files directly inside it
                    // are examined, not subfolders.
                    String path = data.getPath();
                    // A path that is no readable folder lists as null: then there is nothing to install.
                    File[] files = new File(path).listFiles();
                    for(File file:files == null ? new File[0] : files){
                        // Both checks are substring tests, so "Fluorescent_v2.apk" matches, and so
                        // does any name holding both texts anywhere.
                        if (file.getName().contains(U_DISK_FILE_NAME) && file.getName().contains(U_DISK_FILE_SUFFIX) ){
                            try {
                                PackageManager packageManager = context.getPackageManager();
                                PackageInfo mPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                                PackageInfo archiveInfo =  packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                                // Installs only an archive that parses, belongs to this same
                                // package and has a strictly higher versionCode; an equal or lower
                                // code is logged as already current.
                                if (archiveInfo != null && mPackageInfo.packageName.equals(archiveInfo.packageName)
                                        && archiveInfo.versionCode > mPackageInfo.versionCode){
                                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The file goes to the installer as a content URI from the
                                    // provider registered under "<package>.fileProvider", with
                                    // read permission granted, because the installer runs in
                                    // another app.
                                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                                    installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                    context.startActivity(installIntent);
                                    // The process ends right after the installer is started, so no
                                    // later file is examined.
                                    Process.killProcess(Process.myPid());
                                    System.exit(0);
                                    break;
                                }else {
                                    Log.i("android", "当前软件已经是最新版本");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                break;
            case Intent.ACTION_MEDIA_CHECKING:
                break;
            case Intent.ACTION_MEDIA_EJECT:
                break;
        }
    }

    /**
     * Runs the scan off the calling thread on a newly created single-thread executor.
     */
    public static void checkLocalUpdateAtBackground(final Context context, final String path) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (findUpdatePackage(context, path) == null) {
                    return;
                }
            }
        });
    }

    /**
     * Returns null for a missing path, a plain file, a folder without ".apk" entries (any letter
     * case) or when nothing newer exists; otherwise the APK with the highest versionCode above the
     * installed one.
     */
    public static File findUpdatePackage(Context context, String path) {
        File folder = new File(path);
        if (!folder.exists() || folder.isFile()) {
            return null;
        }
        File[] files = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().toLowerCase().endsWith(".apk");
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo mPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            File apkFile = null;
            int apkVersionCode = 0;
            // Example: installed code 5 and archives 7, 9 and 4 in that order; 7 is taken first, 9
            // replaces it, 4 is skipped, so the 9 file is returned; on equal codes the first one
            // listed stays.
            for (File file : files) {
                PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (info != null && mPackageInfo.packageName.equals(info.packageName)) {
                    if (mPackageInfo.versionCode < info.versionCode) {
                        if (apkFile == null) {
                            apkVersionCode = info.versionCode;
                            apkFile = file;
                        } else if (apkVersionCode < info.versionCode) {
                            apkVersionCode = info.versionCode;
                            apkFile = file;
                        }
                    }
                }
            }
            return apkFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
