/*
 * Implements IResource on the device's own file system and adds category views on top of it. Plain
 * directory listings come from fetchLocalFilesAll, while the filter-based list method dispatches
 * to a media-store query, a recursive document walk, the favorites table or a name search. The
 * walk, favorites and search paths share the mediaFiles buffer, which each clears before filling,
 * and searching also relies on searchtext being set through setSearchtext beforehand. Every path
 * turns File objects into ResourceInfo entries, and most of them skip names that start with a dot.
 */
package com.syrazo.router.core;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.ui.file.files.FileCategoryHelper;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileManager;

import de.aflx.sardine.DavResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalResource implements IResource {

    String TAG = "LocalResource";
    /**
     * Minimum byte count for pictures in fetchLocalMediaFiles; at 0 it excludes only reported
     * sizes below zero.
     */
    private final long PIC_SIZE = 0;// 图片的最小字节数
    /**
     * Floor for files in fetchLocalFilesAll; File.length() is never negative, so at 0 every file
     * passes.
     */
    private final long ALL_SIZE = 0;
    /**
     * Paths containing this text or jljc are left out of media, document and search results.
     */
    private String jpjc = "即拍即传";
    private String jljc = "即录即传";
    /**
     * Scratch list filled by fetchMediaFiles, forSearchFiles and fetchLocalFavoFiles; each caller
     * clears it first, so it holds only the latest call's files.
     */
    private List<Object> mediaFiles = new ArrayList<Object>();
    private List<DavResource> mediaFileswebdav = new ArrayList<DavResource>();

    private Context mContext;
    private String webdavroot;
    /**
     * Root handed to the media-store query in fetchLocalMediaFiles.
     */
    public String SDCARDROOTPATH;

    public LocalResource(Context mContent) {
        webdavroot = RouterApplication.getInstance().getWebRootURL();
        SDCARDROOTPATH = RouterApplication.getInstance().getDefaultSDCardPath();
        this.mContext = mContent;
    }

    @Override
    public List<ResourceInfo> list(String path, ResourceSort sort) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        FavoriteDbHelper databaseHelper = new FavoriteDbHelper(mContext, null);
        List<String> favos = databaseHelper.findAll();

        list = fetchLocalFilesAll(favos, path);

        if (!sort.equals(ResourceSort.None)) {
            Collections.sort(list, new ComparatorResourceInfo(sort));
        }


        return list;
    }

    @Override
    public boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    @Override
    public InputStream get(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return is;
    }

    @Override
    public void createFile(String path) {
        File file = new File(path);
        // An existing file is only logged; createNewFile then returns false and leaves that file
        // as it is.
        if (file.exists()) {
            Log.e(TAG + "--creatFile()", "目标文件已存在");
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG + "--creatFile()", e.toString());
        }
    }

    @Override
    public void copy(String src, String dest) {
        try {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dest);
            byte[] bt = new byte[1024];
            int count;
            // read returns -1 at end of file, which ends the loop; dest was truncated on open, so
            // an existing file is overwritten.
            while ((count = in.read(bt)) > 0) {
                out.write(bt, 0, count);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e(TAG + "--copy()", e.toString());
        }
    }

    @Override
    public void createDirectory(String path) {
        File file = new File(path);
        // An existing directory is only logged; mkdirs also creates any missing parent
        // directories.
        if (file.exists()) {
            Log.e(TAG + "--creatFile()", "目录已存在");
        }
        file.mkdirs();
    }

    @Override
    public void cut(String src, String dest) {
        // Done as a copy followed by deleting the source, which is kept unless dest holds all its
        // bytes, as after a failed copy. Since delete removes only regular files, a directory
        // source stays in place.
        copy(src, dest);
        if (new File(dest).isFile() && new File(dest).length() == new File(src).length()) {
            delete(src);
        }
    }

    @Override
    public void delete(String path) {
        File file = new File(path);
        // Directories and missing paths are left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    public void rename(String src, String dest) {
        if (!src.equals(dest)) {
            File oldfile = new File(src);
            File newfile = new File(dest);
            if (oldfile.exists()) {
                if (newfile.exists()) {
                    Log.e(TAG + "--rename()", "文件名已存在");
                } else {
                    oldfile.renameTo(newfile);
                }
            }
        } else {
            Log.e(TAG + "--rename()", "新文件名和旧文件名相同...");
        }
    }

    @Override
    public void 属性(String path) {

    }

    /**
     * 递归查找本地文件
     */
    public List<ResourceInfo> list(String folder, FileManager.FileFilter mFileFilter, ResourceSort sort) {

        FavoriteDbHelper databaseHelper = new FavoriteDbHelper(mContext, null);
        List<String> favos = databaseHelper.findAll();
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        if (mFileFilter == FileManager.FileFilter.ALL) {//如果查找所有 判断是否根目录
            String[] path = RouterApplication.getInstance().getExternalStorageDirectoryAll();
            // At the shared root with several storage paths each root becomes one entry, so two
            // paths give two entries; with one path its contents are listed directly, as if that
            // root had been opened.
            if (RouterApplication.SDCARDROOT.equals(folder)) {
                if (path.length > 1) {//如果大于一个SD卡
                    for (int i = 0; i < path.length; i++) {
                        ResourceInfo fileItem = new ResourceInfo(new File(path[i]));
                        list.add(fileItem);
                    }
                } else {//只有一个SD卡
                    list = fetchLocalFilesAll(favos, path[0]);
                }
            } else {
                list = fetchLocalFilesAll(favos, folder);
            }
        } else if (mFileFilter == FileManager.FileFilter.MUSIC
                || mFileFilter == FileManager.FileFilter.PICTURE
                || mFileFilter == FileManager.FileFilter.VIDEO
                || mFileFilter == FileManager.FileFilter.DOC) {
            // Below API 11 documents come from walking folder on disk; otherwise every category,
            // documents included, comes from the media-store query, which searches SDCARDROOTPATH
            // rather than folder.
            if (mFileFilter == FileManager.FileFilter.DOC && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                list = fetchLocalDocFilesSpe(folder, favos);
            } else {
                list = fetchLocalMediaFiles(mFileFilter, favos);
            }
        } else if (mFileFilter == FileManager.FileFilter.FAVO) {
            list = fetchLocalFavoFiles(favos);
        } else if (mFileFilter == FileManager.FileFilter.SEARCH) {

            list = searchLocalFiles(folder, favos);
        }
        // Closes this method's helper; fetchLocalFavoFiles opens its own.
        databaseHelper.close();
        return list;
    }

    /**
     * 获取本地所有文件
     *
     * @param folder
     * @return
     */
    public List<ResourceInfo> fetchLocalFilesAll(List<String> favos, String folder) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        File file = new File(folder);

        // A missing path or a plain file yields an empty list, as does a directory whose listFiles
        // returns null.
        if (file.exists() && file.isDirectory()) {//如果文件存在，且为目录
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File fileTemp = files[i];
                    // Only when listing /storage/, in any letter case, is each child tested by
                    // creating a file in it, so mount points that cannot be written to are hidden.
                    if (!folder.equalsIgnoreCase("/storage/") || DetectStorageValiable(fileTemp.getAbsolutePath())) {
                        if (!fileTemp.getName().startsWith(".") && (!fileTemp.isFile() || fileTemp.length() >= ALL_SIZE)) {
                            ResourceInfo ri = new ResourceInfo(fileTemp);
                            list.add(ri);
                        }
                    }
                }
            }

        }

        return list;
    }


    /**
     * 本地媒体文件查找
     *
     * @param mFileFilter
     * @return
     */
    public List<ResourceInfo> fetchLocalMediaFiles(FileManager.FileFilter mFileFilter, List<String> favos) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        FileCategoryHelper fileCategoryHelper = new FileCategoryHelper(mContext);

        // Each row's path is read from column 1 and its size from column 2.
        Cursor cursor = fileCategoryHelper.query(mFileFilter,SDCARDROOTPATH);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String filePath = cursor.getString(1);
            String fileName = getNameFromFilepath(filePath);
            // getNameFromFilepath gives an empty name for a path without a slash, so such rows are
            // skipped along with hidden names and paths containing jpjc or jljc.
            if (!fileName.equals("") && !fileName.startsWith(".") && !filePath.contains(jpjc) && !filePath.contains(jljc)) {
                long fileSize = cursor.getLong(2);
                //图片只添加不小于最小字节数的文件
                if (!(mFileFilter == FileManager.FileFilter.PICTURE && fileSize < PIC_SIZE)) {
                    File file = new File(filePath);
                    ResourceInfo ri = new ResourceInfo(file);
                    list.add(ri);
                }
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 本地所有收藏
     *
     * @param favos
     * @return
     */
    public List<ResourceInfo> fetchLocalFavoFiles(List<String> favos) {

        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        mediaFiles.clear();
        FavoriteDbHelper databaseHelp = new FavoriteDbHelper(mContext, null);
        // Column 2 of each favorites row is taken as a path; entries whose file no longer exists
        // are dropped.
        Cursor c1 = databaseHelp.query();
        while (c1.moveToNext()) {
            String location = c1.getString(2);
            File f = new File(location);
            if (f.exists()) {
                mediaFiles.add(f);
            }
        }
        File[] files;
        files = mediaFiles.toArray(new File[mediaFiles.size()]);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                ResourceInfo ri = new ResourceInfo(files[i]);
                list.add(ri);
            }
        }

        return list;
    }


    /**
     * 旧版本系统（SDK < 11）的文档查询
     *
     * @param folder
     * @return
     */
    public List<ResourceInfo> fetchLocalDocFilesSpe(String folder, List<String> favos) {

        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        mediaFiles.clear();

        File file = new File(folder);

        // The walk runs only for an existing directory; otherwise the list comes back empty.
        if (file.exists() && !file.isFile() && file.isDirectory()) {//如果文件存在，且不为文件且为目录
            fetchMediaFiles(file);
        }

        File[] files;
        files = mediaFiles.toArray(new File[mediaFiles.size()]);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // fetchMediaFiles already rejects hidden names, so this pass mainly removes the
                // jpjc and jljc paths.
                if (!files[i].getName().startsWith(".") && !files[i].getPath().contains(jpjc) && !files[i].getPath().contains(jljc)) {
                    ResourceInfo ri = new ResourceInfo(files[i]);
                    list.add(ri);
                }
            }
        }

        return list;
    }


    /**
     * 搜索查找
     *
     * @param folder
     * @return
     */
    private List<ResourceInfo> searchLocalFiles(String folder, List<String> favos) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        mediaFiles.clear();

        File file = new File(folder);

        // Requires setSearchtext beforehand; with searchtext empty, every non-hidden entry matches
        // because every name contains the empty string.
        if (file.exists() && !file.isFile() && file.isDirectory()) {//如果文件存在，且不为文件且为目录
            forSearchFiles(file);
        }

        File[] files;
        files = mediaFiles.toArray(new File[mediaFiles.size()]);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // startsWith("emulated", 9) tests the text right after a nine-character prefix
                // such as /storage/, so /storage/emulated/0/a.txt is dropped while
                // /storage/sdcard1/a.txt is kept.
                if (!files[i].getPath().equals("") && !files[i].getName().startsWith(".") && !files[i].getPath().contains(jpjc) && !files[i].getPath().contains(jljc) && !files[i].getAbsolutePath().startsWith("emulated", 9)) {

                    ResourceInfo fileItem = new ResourceInfo(files[i]);
                    list.add(fileItem);
                }
            }
        }
        // Reset after each search, so the next search needs a fresh setSearchtext call.
        searchtext = "";
        return list;
    }


    /**
     * 文件转化为下载项
     */
    public FileItemForOperation fileToFileItem(File file, List<String> favos) {
        FileItem fileOrfolder = new FileItem();
        String fileName = file.getName();
        // The extension is the text after the last dot, lowercased: a.tar.gz gives gz, and a name
        // with no dot gives the whole name, since lastIndexOf returns -1 and substring(0) follows.
        String extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
        extraName = extraName.toLowerCase(Locale.getDefault());
        long size = file.length();
        String path = file.getAbsolutePath();
        boolean isDir = file.isDirectory();
        // Folders get extension folder, size -1 and a trailing slash, and that slashed path is
        // what the favorites check at the end compares.
        if (isDir) {
            extraName = "folder";
            size = -1;
            path = path + "/";
        }
        long modifyDate = file.lastModified();
        fileOrfolder.setLocationType("location");
        fileOrfolder.setFileName(fileName);
        fileOrfolder.setExtraName(extraName);
        fileOrfolder.setDirectory(isDir);
        fileOrfolder.setFilePath(path);
        fileOrfolder.setFileSize(size);
        fileOrfolder.setModifyDate(modifyDate);
        fileOrfolder.setCanRead(file.canRead());
        fileOrfolder.setCanWrite(file.canWrite());
        fileOrfolder.setHide(file.isHidden());
        FileItemForOperation fileItem = new FileItemForOperation();
        fileItem.setFileItem(fileOrfolder);
        if (favos.contains(path)) {
            fileItem.setIsfav(true);
        }
        return fileItem;
    }

    /**
     * 通过创建测试文件检测存储是否可写
     */
    public boolean DetectStorageValiable(String path) {
        boolean isMount = false;
        try {
            Date now = new Date();
            long times = now.getTime();
            // The name is built from the current time in milliseconds, for example
            // /storage/sdcard1/12345.pisentest when times is 12345.
            String fileName = path + "/" + times + ".pisentest";
            File file = new File(fileName);
            // True only when a new file was actually created; it is deleted straight away, and any
            // exception counts as not writable.
            isMount = file.createNewFile();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            isMount = false;
        }
        return isMount;
    }

    /**
     * 递归遍历某一路径下所有文档文件
     */
    private void fetchMediaFiles(File folder) {
        File[] files = folder.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir + "/" + filename);
                if (filename.startsWith(".")) {
                    return false;
                }
                if (file.isDirectory()) {
                    return true;
                }
                return FileCategoryUtils.isDocumentFileType(filename);
            }
        });
        if (files != null) {
            for (File file : files) {
                // Matching files collect into mediaFiles and directories are walked in turn, depth
                // first.
                if (file.isFile()) {
                    mediaFiles.add(file);
                } else {
                    fetchMediaFiles(file);
                }
            }
        }
    }

    /**
     * 根据绝对路径，返回文件名称
     */
    public static String getNameFromFilepath(String filepath) {
        // Takes everything after the last slash: /a/b.mp3 gives b.mp3, while b.mp3 and /a/ both
        // give an empty string.
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(pos + 1);
        }
        return "";
    }

    /**
     * Search term for forSearchFiles; set through setSearchtext, where null becomes empty.
     */
    private String searchtext = "";

    public void setSearchtext(String searchtext) {
        this.searchtext = searchtext == null ? "" : searchtext;
    }

    /**
     * 递归搜索文件
     */
    public void forSearchFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // A hidden entry is skipped along with its whole subtree.
                if (!file.getName().startsWith(".")) {
                    //所有的都搜索出来，不管后缀
                    if (file.getName().trim().toLowerCase().contains(searchtext.trim().toLowerCase())) {
                        mediaFiles.add(file);
                    }
                    //如果是文件夹，那么进入递归查询
                    if (file.isDirectory()) {
                        forSearchFiles(file);
                    }
                }
            }
        }
    }
}
