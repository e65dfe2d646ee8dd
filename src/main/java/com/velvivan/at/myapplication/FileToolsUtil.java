/*
 * Static helpers for storage volumes, file copying, folder creation and MediaStore image lookups.
 * Volume discovery and labels call hidden StorageManager and StorageVolume methods by reflection,
 * and on failure fall back to an empty string or the input path instead of throwing. copyFile
 * streams one file into another, while the two MediaStore helpers map a file path to an image
 * content URI and a URI back to a file, inserting a MediaStore row when an existing file has none.
 * The methods keep no state and share only the path constants.
 */
package com.velvivan.at.myapplication;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

public class FileToolsUtil {
    /**
     * Stands in for the primary emulated storage path so that the "sdcard" filter in
     * getStoragePaths excludes it.
     */
    public static final String SYSTEM_PATH = "/mnt/sdcard";
    public static final String STORAGE_PATH = "/storage/emulated/0";
    /**
     * getStoragePaths never returns a path containing this text.
     */
    public static final String NULL_FILE_TAG = "dev/null";

    /**
     * Returns the first volume, in the order getVolumePaths gives, that exists, reports a nonzero
     * size and contains neither "dev/null" nor "sdcard". The primary storage path is first renamed
     * to SYSTEM_PATH so it fails the "sdcard" test: for ["/storage/emulated/0",
     * "/storage/ABCD-1234"] only the second can be returned. Any other path containing "sdcard" is
     * skipped too. With no match, the result is the empty string.
     */
    public static String getStoragePaths(Context context) {
        StorageManager sm =(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        Method sm_paths_method = null;
        try{
            // getVolumePaths is not public API, so it is looked up by name and made accessible; if
            // it is absent, the exception lands in the catch below and "" is returned.
            sm_paths_method = StorageManager.class.getDeclaredMethod("getVolumePaths");
            sm_paths_method.setAccessible(true);

            if(sm_paths_method!=null){
                Object volumePaths = sm_paths_method.invoke(sm);
                if(volumePaths!=null && volumePaths instanceof String[]){
                    String[] strings = (String[])volumePaths;
                    for(String path:strings){
                        if(path.equals(STORAGE_PATH)){
                            path = SYSTEM_PATH;
                        }
                        if(!TextUtils.isEmpty(path)){
                            File file = new File(path);
                            if(file.exists()){
                                // An exception from StatFs on any volume ends the whole search,
                                // and the method returns "".
                                StatFs fs = new StatFs(path);
                                if(fs!=null && fs.getBlockCount()*fs.getBlockSize()!=0){
                                    if(!path.contains(NULL_FILE_TAG)&&!path.contains("sdcard")) {
                                        return path;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }catch(Exception e){

        }
        return "";
    }


    /**
     * Returns the user label of the StorageVolume whose getPath equals path exactly. With no match
     * it returns the last path segment instead: "/storage/ABCD-1234" gives "ABCD-1234", and a path
     * without "/" comes back whole because lastIndexOf gives -1 and substring starts at 0. If
     * reflection throws, the trace is printed and path is returned unchanged.
     */
    public static String getUsbDeviceLabel(Context context, String path) {
        StorageManager sm =(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try{
            Method sm_paths_method = StorageManager.class.getDeclaredMethod("getVolumeList");
            sm_paths_method.setAccessible(true);
            Class<?> StorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method getPath = StorageVolume.getDeclaredMethod("getPath");
            Method getUserLabel = StorageVolume.getDeclaredMethod("getUserLabel");

            Object[] storageVolumeList = (Object[]) sm_paths_method.invoke(sm);
            if (storageVolumeList != null) {
                for (int i=0; i < storageVolumeList.length; ++i) {
                    String storagePath = (String) getPath.invoke(storageVolumeList[i]);
                    String userLabel = (String) getUserLabel.invoke(storageVolumeList[i]);
                    if (storagePath.equals(path)) {
                        return userLabel;
                    }
                }
            }
            // An empty path skips the trim and comes back empty.
            if (!path.isEmpty()) {
                path = path.substring(path.lastIndexOf("/")+1);
            }
        }catch(Exception e){
             e.printStackTrace();
        }
        return path;
    }

    /**
     * Reads from sourcePath and writes into destPath. The destination is created even when the source
     * is missing. It returns true only if the result is longer than one byte; otherwise the
     * destination is deleted.
     */
    public static boolean copyFile(String sourcePath, String destPath) {
        FileInputStream inStream = null;
        RandomAccessFile fs = null;
        boolean isSuccess = false;
        try {
            File sourceFile = new File(sourcePath);
            File saveFile = new File(destPath);
            // createNewFile throws IOException when the parent directory is missing, and the catch
            // turns that into false.
            if(!saveFile.exists()){
                saveFile.createNewFile();
            }
            if (sourceFile.exists()) { // 文件存在时
                inStream = new FileInputStream(sourcePath); // 读入原文件
                // Mode "rwd" writes each change to the file's content synchronously to storage;
                // setLength(0) then truncates old content so a shorter source leaves no stale
                // bytes at the end.
                fs = new RandomAccessFile(saveFile.getPath(), "rwd");
                fs.setLength(0);
                // Each read fills at most 3*1024*1024 = 3,145,728 bytes of the buffer, and only
                // the count actually read is written.
                byte[] buffer = new byte[3*1024*1024];
                int byteCount;
                while ( (byteCount = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteCount);
                }
                // A result of zero or one byte counts as failure and the destination is deleted;
                // an empty source, for example, yields false and no destination file.
                if (saveFile.length() > 1) {
                    isSuccess = true;
                }else {
                    saveFile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Both files are closed whether or not the copy succeeded, the destination first.
            try {
                if (null != fs) {
                    fs.close();
                }
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static  Uri  getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },MediaStore.Images.Media.DATA + "=? ",  new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on each branch before returning.
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * For file URIs, the decoded path is replaced by the DATA of the last matching MediaStore row,
     * if any. For content URIs, the path is read from the DATA column; with no row, null is
     * returned. Other schemes return null.
     */
    public static File getFileByUri(Uri selectedImage, Context context) {
        File destFile = null;
        if ("file".equals(selectedImage.getScheme())) {
            String path = selectedImage.getEncodedPath();
            if (null != path) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA },
                        buff.toString(), new String[] { path }, null);
                // index keeps the _ID of the last row read and stays 0 when none match; it only
                // feeds the log line below and never the returned file.
                int index = 0;
                cur.moveToFirst();
                // Each row overwrites path, so with several matches the last one wins; with none,
                // the decoded URI path is kept.
                while (!cur.isAfterLast()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    cur.moveToNext();
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (null != path) {
                destFile = new File(path);
            }
        } else if ("content".equals(selectedImage.getScheme())) {
            // Only DATA is requested; getColumnIndexOrThrow raises IllegalArgumentException if the
            // provider lacks that column, and nothing here catches it.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor  = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String imagePath = null;
            // With zero rows moveToFirst is false, imagePath stays null and the method returns
            // null.
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow((MediaStore.Images.Media.DATA));
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
            if (null != imagePath) {
                destFile = new File(imagePath);
            }
        }
        return destFile;
    }

    /**
     * 在path下创建子文件夹newline（如果不存在）
     * @param path 父文件夹路径
     * @return 如果path为空则原样返回path，否则返回newline文件夹的绝对路径
     */
    public static String createFolder(String path){
        String regularPath = path;
        // Both null and "" count as empty and are returned as given.
        if(!TextUtils.isEmpty(path)){
            String targetFolder = "newline";
            File parentDir = new File(path, targetFolder);
            if(!parentDir.exists()){
                // mkdir makes only the last level and its result is ignored, so the newline path
                // under path is returned whether or not it now exists; "/storage/X" gives
                // "/storage/X/newline".
                parentDir.mkdir();
            }
            regularPath = parentDir.getAbsolutePath();
        }
        return regularPath;
    }
}
