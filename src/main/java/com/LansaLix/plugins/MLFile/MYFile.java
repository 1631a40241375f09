/*
 * Static helpers for reading, writing, listing, copying and deleting files under the work
 * directory, with the packaged assets as a read-only fallback. The string-path methods join their
 * argument to workPath after a slash and check the result with isInsideWorkPath before touching
 * it. Reads look in the work directory first and then in the assets, and return UTF-8 text or
 * Base64. Failures mostly come back as null, false or -1 instead of as exceptions. Listings are
 * built as JSON text by hand, and the copy helpers move data through file channels in fixed-size
 * chunks.
 */
package com.LansaLix.plugins.MLFile;

import android.util.Log;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLCryptor.MYBase64;
import com.LansaLix.plugins.MLView.MLImage.MYImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;

public class MYFile {
    /**
     * Reads a work-directory file, or else the asset with the same relative name, and decodes all
     * of it as UTF-8. An existing directory leaves no stream open. That case, like a missing asset
     * or any read error, reaches the outer catch and yields null.
     */
    public static String appLoadTableFromFile(String s) {
        try {
            String result = null;
            InputStream temp = null;
            try {
                File f = new File(BaseActivityCore.getInstance().workPath + "/" + s);
                if (!isInsideWorkPath(f)) {
                    return null;
                }
                if (f.exists()) {
                    temp = f.isFile() ? new FileInputStream(f) : temp;
                } else {
                    temp = BaseApplication.mContext.getAssets().open(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            byte[] out = new byte[temp.available()];
            temp.read(out);
            temp.close();

            result = new String(out, "UTF-8");
            return result;
        } catch (Exception e) {}
        return null;
    }
    
    /**
     * Writes the text as UTF-8 to a work-directory file, replacing any earlier content. Returns
     * true only when both the write and the close finish. When the open fails, out stays null and
     * the result is false.
     */
    public static Boolean appSaveTableToFile(String s, String s1) {
        OutputStream out = null;
        try {
            File f1 = new File(BaseActivityCore.getInstance().workPath + "/" + s);
            if (!isInsideWorkPath(f1)) {
                return false;
            }
            // Parent directories are made first because createNewFile and FileOutputStream fail
            // when the parent is missing.
            if (!f1.getParentFile().isDirectory()) {
                f1.getParentFile().mkdirs();
            }
            if (!f1.isFile()) {
                f1.createNewFile();
            }
            out = new FileOutputStream(f1);
        } catch (FileNotFoundException e) {} catch (IOException e1) {
            e1.printStackTrace();
        }
        if (out != null) {
            byte[] data;
            try {
                data = s1.getBytes("UTF-8");
                out.write(data);
                out.close();
                return true;
            } catch (UnsupportedEncodingException e) {} catch (IOException e) {
                e.printStackTrace();
                // Closes the stream after a failed write so the descriptor is not left open.
                try { out.close(); } catch (IOException e1) {}
            }
        }
        return false;
    }

    /**
     * Uses the same lookup as appLoadTableFromFile, but a directory or a missing asset returns
     * null at the explicit check. Other failures print a stack trace and log a message under the
     * luaNative tag before returning null.
     */
    public static String appReadFile(String s) {
        try {
            String result = null;
            InputStream temp = null;
            try {
                File f = new File(BaseActivityCore.getInstance().workPath + "/" + s);
                if (!isInsideWorkPath(f)) {
                    return null;
                }
                if (f.exists()) {
                    temp = f.isFile() ? new FileInputStream(f) : temp;
                } else {
                    temp = BaseApplication.mContext.getAssets().open(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (temp == null) {
                return null;
            }
            byte[] out = new byte[temp.available()];
            temp.read(out);
            temp.close();

            result = new String(out, "UTF-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("luaNative", "文件编码不正确");
        return null;
    }
    
    /**
     * Behaves the same as appSaveTableToFile: the text is written as UTF-8 over any earlier
     * content, after the parent directories are created.
     */
    public static Boolean appWriteFile(String s, String s1) {
        OutputStream out = null;
        try {
            File f1 = new File(BaseActivityCore.getInstance().workPath + "/" + s);
            if (!isInsideWorkPath(f1)) {
                return false;
            }
            if (!f1.getParentFile().isDirectory()) {
                f1.getParentFile().mkdirs();
            }
            if (!f1.isFile()) {
                f1.createNewFile();
            }
            out = new FileOutputStream(f1);
        } catch (FileNotFoundException e) {} catch (IOException e1) {
            e1.printStackTrace();
        }
        if (out != null) {
            byte[] data;
            try {
                data = s1.getBytes("UTF-8");
                out.write(data);
                out.close();
                return true;
            } catch (UnsupportedEncodingException e) {} catch (IOException e) {
                e.printStackTrace();
                try { out.close(); } catch (IOException e1) {}
            }
        }
        return false;
    }

    /**
     * Returns true when the path exists in the work directory as a file or directory, or when it
     * opens as an asset. Opening a missing asset throws, and that gives false.
     */
    public static Boolean appFileExists(String s) {
        try {
            File f = new File(BaseActivityCore.getInstance().workPath + "/" + s);
            if (!isInsideWorkPath(f)) {
                return false;
            }
            if (f.exists()) {
                return true;
            }
            InputStream temp = BaseApplication.mContext.getAssets().open(s);
            if (temp != null) {
                temp.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves a file within the work directory. Both paths are checked before any directory is made,
     * so a rejected target creates nothing. The target's parent is made so renameTo can move into
     * a new folder, and the result is whatever renameTo returns.
     */
    public static Boolean appRenameFile(String s, String s1) {
        String oldPath = BaseActivityCore.getInstance().workPath + "/" + s;
        String newPath = BaseActivityCore.getInstance().workPath + "/" + s1;

        File oldFile = new File(oldPath);
        File newFile;
        boolean bRet = false;
        if (!isInsideWorkPath(oldFile) || !isInsideWorkPath(new File(newPath))) {
            return false;
        }
        if (newPath.contains("/")) {
            String baseDir = newPath.substring(0, newPath.lastIndexOf('/'));
            File file = new File(baseDir);
            file.mkdirs();
        }
        newFile = new File(newPath);
        bRet = oldFile.renameTo(newFile);
        return bRet;
    }

    /**
     * Deletes the file or tree, then drops the cached image under the same relative key when the
     * name holds .png or .jpg after its first character. For example, a.png matches at index 1.
     */
    public static void appDeleteFile(String s) {
        String filePath = BaseActivityCore.getInstance().workPath + "/" + s;
        File f = new File(filePath);
        if (!isInsideWorkPath(f)) {
            return;
        }
        appDeletefile(f);
        if (s.indexOf(".png") > 0 || s.indexOf(".jpg") > 0) {
            MYImage.clearImageOfKey(s);
        }
    }
    /**
     * Removes children before their directory because File.delete only removes empty directories.
     * Takes a File as given, with no work-directory check.
     */
    public static void appDeletefile(File f) {
        if (f.isDirectory()) {
            File[] subF = f.listFiles();
            for (int i = 0; i < subF.length; i ++) {
                appDeletefile(subF[i]);
            }
            f.delete();
        }
        if (f.isFile()) {
            f.delete();
        }
    }

    /**
     * Returns a JSON listing from fileMap when the path exists locally, otherwise from the assets.
     * An asset lookup that throws gives null.
     */
    public static String appListFile(String s) {
        String filePath = BaseActivityCore.getInstance().workPath + "/" + s;

        File f = new File(filePath);
        String back = null;
        if (!isInsideWorkPath(f)) {
            return back;
        }

        if (f.exists()) {
            back = fileMap(s, f, true);
        } else {
            try {
                back = fileMapAssets(s, true);
            } catch (IOException e) {
            }
        }
        return back;
    }

    /**
     * AssetManager.list gives an empty array for a plain asset file, so that case is reported as
     * one object with its size. Otherwise each child is listed with name, index, dir and size, and
     * a child that has children of its own counts as a directory of size 0. A name that is neither
     * a file nor a folder throws from open to the caller.
     */
    private static String fileMapAssets(String f, boolean flag) throws IOException {
        InputStream is;
        String[] files = BaseApplication.mContext.getAssets().list(f);
        String str =  "[";
        if (files.length == 0) {
            // a single asset file, not a directory
            is = BaseApplication.mContext.getAssets().open(f);
            str = "{\"name\":\"" + f + "\",";
            str += "\"size\":" + is.available() + ",";
            is.close();
            str += "\"dir\":" + false + ",";
            str += "\"files\":[";
            str += "]}";
        } else {
            // For children a.txt and img, the text becomes [{...a.txt...},{...img...}]: a comma
            // follows every entry except the last.
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                String tmp = f + "/" + file;
                String tmps[] = BaseApplication.mContext.getAssets().list(tmp);
                str += "{";
                str += "\"name\":\"" + file + "\",";
                str += "\"index\":" + i  + ",";
                if (tmps.length == 0) {
                    str += "\"dir\":" + false + ",";
                    is = BaseApplication.mContext.getAssets().open(tmp);
                    str += "\"size\":" + is.available();
                    is.close();
                } else {
                    str += "\"dir\":" + true  + ",";
                    str += "\"size\":" + 0;
                }
                if (i == files.length - 1) {
                    str += "}";
                } else {
                    str += "},";
                }
            }
            str += "]";
        }
        return str;
    }

    /**
     * Returns a single object for a file, or an array of entries for a directory. Directory
     * entries carry name, index and dir but no size. A null listFiles result, such as on an I/O
     * error, yields null. A quote or backslash in a name is escaped, so the text stays JSON.
     */
    private static String fileMap(String path, File f, boolean flag) {
        String back = null;
        if (!f.isDirectory()) {
            back = "{\"name\":\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
            back += "\"size\":" + f.length() + ",";
            back += "\"dir\":" + f.isDirectory() + ",";
            back += "\"files\":[";
            back += "]}";
            return back;
        } else {
            File[] subF = f.listFiles();

            if (subF == null) return back;

            back = "[";
            for (int i = 0; i < subF.length; i ++) {
                back += "{";
                back += "\"name\":\"" + subF[i].getName().replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
                back += "\"index\":" + i + ",";
                back += "\"dir\":" + subF[i].isDirectory();
                if ((i + 1) == subF.length) {
                    back += "}";
                } else {
                    back += "},";
                }
            }
            back += "]";
            return back;
        }
    }

    /**
     * Reads the file or asset like appReadFile but returns its bytes as Base64 text from
     * MYBase64.encode. A directory or a missing asset yields null.
     */
    public static String appBase64File(String s, MLinkBaseActivity ctx) {
        try {
            String result = null;
            InputStream temp = null;
            try {
                File f = new File(BaseActivityCore.getInstance().workPath + "/" + s);
                if (!isInsideWorkPath(f)) {
                    return null;
                }
                if (f.exists()) {
                    temp = f.isFile() ? new FileInputStream(f) : temp;
                } else {
                    temp = BaseApplication.mContext.getAssets().open(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (temp == null) {
                return result;
            }
            byte[] out = new byte[temp.available()];
            temp.read(out);
            temp.close();
            result = MYBase64.encode(out);
            return result;
        } catch (Exception e) {}
        Log.d("luaNative", "文件编码不正确");
        return null;
    }

    /**
     * Copies a file or tree recursively. The destination directory must not exist yet, because
     * mkdirs returns false for an existing one and the copy stops there. The first failing child
     * also stops the copy and leaves behind what was copied so far. A path that is neither a file
     * nor a directory counts as success.
     */
    public static boolean appCopyDir(File src, File res) {
        if (src.isDirectory()) {
            boolean f = res.mkdirs();
            if (!f) {
                return false;
            }
            File[] fs = src.listFiles();
            for (File file : fs) {
                f = appCopyDir(file, new File(res, file.getName()));
                if (!f) {
                    return false;
                }
            }
        } else if (src.isFile()) {
            try {
                appForTransfer(src, res);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Copies src to des through channel transfers of at most 20 MiB each. The output stream
     * creates des or truncates it.
     */
    public static void appForTransfer(File src, File des) throws Exception {
        // The streams are closed also when opening the output or a transfer throws.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(des)) {
            FileChannel inC = in.getChannel();
            FileChannel outC = out.getChannel();
            int length = 1024 * 1024 * 20;
            while (true) {
                // Stops at the end of the input, so an empty source returns at once and leaves des
                // empty.
                if (inC.position() == inC.size()) {
                    inC.close();
                    outC.close();
                    return;
                }
                // The last chunk is the remainder: a 45 MiB source goes across as 20, 20 and 5
                // MiB.
                if ((inC.size() - inC.position()) < 1024 * 1024 * 20)
                    length = (int) (inC.size() - inC.position());
                else
                    length = 1024 * 1024 * 20;
                inC.transferTo(inC.position(), length, outC);
                // transferTo with an explicit position leaves the channel position unchanged, so
                // it is advanced here by the chunk length.
                inC.position(inC.position() + length);
            }
        }
    }

    /**
     * Copies src to des in 2 MiB blocks through memory-mapped regions and returns the elapsed
     * milliseconds. Each block is mapped read-only from the source and read-write at the same
     * offset in des, which grows des to cover the region. force writes each block back to storage.
     */
    public static long appForImage(File src, File des) throws Exception {
        long time = new Date().getTime();
        int length = 2097152;
        // The files are closed also when mapping or copying throws.
        try (FileInputStream in = new FileInputStream(src); RandomAccessFile out = new RandomAccessFile(des,"rw")) {
            FileChannel inC = in.getChannel();
            MappedByteBuffer outC = null;
            byte[] bs = new byte[length];
            while (true) {
                if (inC.position() == inC.size()) {
                    inC.close();
                    // An empty source maps nothing.
                    if (outC != null)
                        outC.force();
                    out.close();
                    return new Date().getTime() - time;
                }
                // The last block is the remainder: a 5 MiB source copies as 2, 2 and 1 MiB.
                if ((inC.size() - inC.position()) < length)
                    length = (int) (inC.size() - inC.position());
                else
                    length = 2097152;
                byte[] b = new byte[length];
                MappedByteBuffer inbuffer = inC.map(FileChannel.MapMode.READ_ONLY, inC.position(), length);
                inbuffer.load();
                inbuffer.get(b);
                outC = out.getChannel().map(FileChannel.MapMode.READ_WRITE, inC.position(), length);
                // Moves the position past the block just read, which is also the offset of the
                // next mapping.
                inC.position(b.length+inC.position());
                outC.put(b);
                outC.force();
            }
        }
    }

    /**
     * Copies the work-directory folder dir into a sibling named by the folder path plus the
     * current milliseconds. When dir does not exist, that sibling is created empty instead.
     */
    public static void appUpdateByZip(String dir, String zipFile, MLinkBaseActivity ctx) {
        String s = BaseActivityCore.getInstance().workPath + "/" + dir;
        // The digits are appended with no separator, so for dir www the sibling is www followed
        // directly by the value of currentTimeMillis.
        String tempDir = s + System.currentTimeMillis();

        File src = new File(s);
        File temp = new File(tempDir);
        if (!isInsideWorkPath(src) || !isInsideWorkPath(temp)) {
            return;
        }
        if (src.exists()) {
            appCopyDir(src, temp);
        } else {
            temp.mkdirs();
        }
    }

    /**
     * Returns the local file length, or, when no local path exists, the asset's available() count.
     * Returns -1 when the path is rejected or no asset opens.
     */
    public static long appFileSize(String s) {
        long sizeOfFile = -1;
        File f = new File(BaseActivityCore.getInstance().workPath + "/" + s);
        if (!isInsideWorkPath(f)) {
            return sizeOfFile;
        }
        if (f.exists()) {
            sizeOfFile = f.length();
        } else {
            InputStream temp;
            try {
                temp = BaseApplication.mContext.getAssets().open(s);
                sizeOfFile = temp.available();
                temp.close();
            } catch (IOException e) {}
        }
        return sizeOfFile;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, so workPath plus ../x is
     * rejected. The separator on the prefix keeps a sibling such as /data/w2 from passing for base
     * /data/w, while the base itself is allowed. A canonicalization error counts as outside.
     */
    private static boolean isInsideWorkPath(File f) {
        try {
            String base = new File(BaseActivityCore.getInstance().workPath + "/").getCanonicalPath();
            String target = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
