/*
 * Helpers for files under the app's root directory and elsewhere: creating that root on demand,
 * byte-copying one file to another path, and deleting files or whole directory trees. deleteFile
 * and deleteDirectory both route directories through the same recursive routine.
 */
package com.bellebex.youyi.common.uitls;

import com.bellebex.youyi.common.base.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件管理
 */
public class FileUtils {

    /**
     * 获取项目文件路径
     *
     */
    public static File getCacheDir() {
        String path = AppPaths.rootDir;
        File dir = new File(path);
        // mkdirs also builds any missing parents; its result isn't checked, so the returned File
        // may still not exist.
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 文件拷贝
     *
     * @param src 源文件路径
     * @param dest 目标文件路径
     */
    public static void copyFile(String src, String dest) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dest);
        // Copies in 1024-byte chunks and writes only the i bytes actually read, so a short final
        // read doesn't pad dest. FileOutputStream truncates dest first if it already exists.
        byte[] buffer = new byte[1024];
        int i;
        while ((i = in.read(buffer)) != -1) {
            out.write(buffer, 0, i);
        }
        in.close();
        out.close();
    }

    /**
     * 删除文件夹
     *
     * @param url 文件路径
     */
    public static void deleteDirectory(String url) {
        File file = new File(url);
        deleteDirectoryRecursively(file);
    }

    /**
     * 递归删除文件夹
     *
     * @param file 文件路径
     */
    public static void deleteDirectoryRecursively(File file) {

        if (null == file || !file.exists() || !file.isDirectory()) {
            return;
        }

        // Children go first because File.delete refuses a non-empty directory.
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteDirectoryRecursively(f);
            }
        }
        file.delete();
    }

    /**
     * 删除文件
     *
     * @param file 文件路径
     */
    public static void deleteFile(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        if(file.isFile()) {
            file.delete();
        } else if(file.isDirectory()){
            deleteDirectoryRecursively(file);
        }
    }

}
