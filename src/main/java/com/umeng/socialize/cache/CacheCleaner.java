/*
 * Picks a cache directory named umeng_cache, on external storage when it is mounted and under the
 * data directory otherwise, and stores that path in the shared CacheConfig.cacheDir. It creates
 * the directory if needed, then deletes its top-level files when they hold any bytes or when
 * external free space is under 40 MB. cleanCache drives the work, trimFiles deletes,
 * getAvailableSpaceMb feeds the space test, and FileAgeComparator orders the files oldest first.
 */
package com.umeng.socialize.cache;

import android.os.Environment;
import android.os.StatFs;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 缓存清理
 */
public class CacheCleaner {
    /**
     * 确定缓存目录并清理其中的缓存文件
     */
    public static void cleanCache() {
        //判断SDCard是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        //如果SDCard存在
        if (sdCardExist) {
            // The path ends with a separator, and CacheConfig.cacheDir is reassigned on every
            // call, so later readers see the choice made here.
            CacheConfig.cacheDir = Environment
                    .getExternalStorageDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        } else {
            CacheConfig.cacheDir = Environment.getDataDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        }
        //检查缓存文件夹是否存在
        File file = new File(CacheConfig.cacheDir);
        if (!file.exists()) {
            // mkdir creates only the last level and its result is ignored, so the listing in
            // trimFiles may come back null, which trimFiles treats as nothing to do.
            file.mkdir();
        }
        // Any exception from trimFiles is only logged, and gc still runs afterwards.
        try {
            //删除缓存文件夹内的缓存文件
            trimFiles(CacheConfig.cacheDir);
        } catch (Exception e) {
            Log.um(UmengText.CLEAN_CACHE_ERROR + e.toString());
        }
        //手动调用一次Garbage Collection
        System.gc();
    }

    /**
     * 清理缓存文件夹内的文件
     *
     * @param dir 缓存文件夹路径
     */
    private static void trimFiles(String dir) {
        //缓存文件夹下的所有文件
        File[] files = new File(dir).listFiles();
        //判断是否含有缓存文件
        if (null == files || files.length == 0) {
            return;
        }
        long dirSize = 0;
        //计算缓存文件夹占用的字节大小
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].length();
        }
        // Example: three empty files with 500 MB free give dirSize 0, so they are kept; a single
        // 1-byte file makes every listed file go, whatever the free space.
        if ((dirSize > 0) || (40 > getAvailableSpaceMb())) {
            int count = files.length;
            //对缓存文件夹下的文件按照最后更改时间，由远至近进行排序
            Arrays.sort(files, new FileAgeComparator());
            //删除所有的缓存文件
            for (int i = 0; i < count; i++) {
                // File.delete returns false for a non-empty subdirectory, so such entries stay in
                // place.
                files[i].delete();
            }
        }
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        cleanCache();
    }


    /**
     * 获取手机SDCard的当前可用存储大小（MB）
     */
    private static int getAvailableSpaceMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Example: 10,000 blocks of 4096 bytes make 40,960,000 bytes, about 39.06 MB, which
        // truncates to 39 and passes the under-40 test in trimFiles.
        double SDAvailable = (double) statFs.getAvailableBlocks()
                * (double) statFs.getBlockSize();
        return (int) ((SDAvailable / (1024 * 1024)));
    }

    /**
     * 对文件按照最后更改时间，由远至近排序
     */
    private static class FileAgeComparator implements Comparator {
        public int compareLastModified(File file1, File file2) {
            // Returns 1 when file1 is newer, so the sort puts the oldest file first.
            return (file1.lastModified() > file2.lastModified() ? 1 : (file1
                    .lastModified() == file2.lastModified() ? 0 : -1));
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareLastModified((File) object1, (File) object2);
        }
    }

}
