/*
 * Keeps lists of media entries (HiDefine.PathConnection) for files reported by G.dv and for files
 * in a local folder, and tracks a selection flag on each entry. The DV loaders clear the shared
 * lists and return the list object at once. A new thread then asks G.dv.getFileCount for the
 * total, pages through G.dv.getFileList, and appends entries with rising nPathIDs from mDVPathID.
 * The thread posts PREVIEW_GET_FILE_LIST to mHandler with the live list as msg.obj. Selection,
 * path-collection and delete methods then find entries by path, or by nPathID through a binary
 * search. setHandler and setFileListManagerListen should be called first, because refresh and
 * clearFileList use those fields without a null check.
 */
package com.selnelor.dv.biz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.ui.model.SelectModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Holds the DV and photo lists in instance fields that worker threads fill while caller threads
 * read and change them. Only clearFileList takes HiDefine.mFileListLock around its change.
 */
public class FileListManager {


    private static final String TAG = "FileListManager";

    /**
     * Entries loaded from G.dv and filtered by image or video. Handler messages carry this same
     * object as msg.obj, so receivers see later additions and removals made to it.
     */
    public ArrayList<HiDefine.PathConnection> mstrDVListFile = new ArrayList<>();
    /**
     * In the getDVImageUrl loaders it gets the same node objects, in the same order, as
     * mstrDVListFile. deleteDVFileList(int) removes the same index from both lists, so the two
     * must stay index-aligned.
     */
    public ArrayList<HiDefine.PathConnection> mstrDVListFileForUI = new ArrayList<>();
    /**
     * -1 means the total has not been fetched yet. The loaders set it from G.dv.getFileCount,
     * clearFileList resets it, and each DV list delete lowers it by one.
     */
    public int mFileCount = -1;
    /**
     * Holds local files or a filtered view of the DV UI list, depending on which method filled it
     * last. Entries made here take their list position as nPathID.
     */
    private ArrayList<HiDefine.PathConnection> mstrPhotoListFile = new ArrayList<>();
    /**
     * Set by getFileInfo and read by getFileInfoThread; this is how the relative name reaches the
     * worker thread.
     */
    private String strFilePath = null;
    /**
     * Output map handed from getFileInfo to its worker thread.
     */
    private Map<String, String> mapFileInfo = null;
    /**
     * Set once a full DV listing has been requested, so getImageUrl does not start a second load.
     * It is saved in the instance state and reset by clearFileList.
     */
    private boolean bGetAllFileList = false;
    /**
     * True while no getAllFileList page loop is running. exit and clearFileList set it to ask a
     * running loop to stop, and the loop checks it only after each page.
     */
    private boolean bStopRunning = true;
    /**
     * Worker started by getAllFileList; exit and clearFileList join it before the lists are
     * touched.
     */
    private Thread mGetFilelist = null;
    private FileListManagerListener mFilelistManagerListen;
    private Handler mHandler;
    /**
     * Used as the message 'what' when getLastFile reports its result; refresh sets it.
     */
    private int mFreshState = -1;
    /**
     * Every node built by the getDVImageUrl loaders, before any image or video filtering.
     * itemSelector filters again from this list.
     */
    private ArrayList<HiDefine.PathConnection> allItemStorage = new ArrayList<>();
    /**
     * Set false when a getDVImageUrl load starts and true just before loadDone, including on the
     * empty-count path.
     */
    public boolean isLoadFileInfoDone = false;
    /**
     * Paths already taken in the current batched getDVImageUrl load, used to skip a path that G.dv
     * returns twice.
     */
    private ArrayList<String> strPathList;


    public FileListManager() {

    }

    /**
     * Asks the page loop to stop and waits for it. Because the loop checks bStopRunning only
     * between pages, the join can last until the current G.dv.getFileList request returns.
     */
    public void exit() {
        bStopRunning = true;
        try {
            if (mGetFilelist != null) mGetFilelist.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mGetFilelist = null;
    }

    public void setFileListManagerListen(FileListManagerListener obj) {
        mFilelistManagerListen = obj;
    }

    /**
     * Flattens both lists into numbered keys, keeping only strPath and bSelect for each entry;
     * mediaModel and nPathID are not saved. For example, two DV entries become
     * DVListFile0/DVSelect0 and DVListFile1/DVSelect1, with DV_size set to 2.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fileCount", mFileCount);
        outState.putInt("photo_size", mstrPhotoListFile.size());
        outState.putInt("DV_size", mstrDVListFile.size());
        outState.putBoolean("bGetAllFileList", bGetAllFileList);
        for (int i = 0; i < mstrPhotoListFile.size(); i++) {
            outState.putString("photoListFile" + i, mstrPhotoListFile.get(i).strPath);
            outState.putBoolean("photoSelect" + i, mstrPhotoListFile.get(i).bSelect);

        }

        for (int i = 0; i < mstrDVListFile.size(); i++) {
            outState.putString("DVListFile" + i, mstrDVListFile.get(i).strPath);
            outState.putBoolean("DVSelect" + i, mstrDVListFile.get(i).bSelect);
        }
    }


    /**
     * Window step for the batched getDVImageUrl loop. The first request ends at min(count, 49),
     * and each later request ends 49 further, clamped to the count.
     */
    private static final int LOAD_FILE_LIMIT = 49;
    /**
     * Page size used to compute start positions. getImageUrl also uses it as the threshold above
     * which getAllFileList loads the rest.
     */
    private static final int PAGE_FILE_COUNT = 200;
    /**
     * Source of DV nPathIDs. It is never reset, so IDs only increase, which findIndexByPathId relies
     * on.
     */
    private int mDVPathID;

    /**
     * Starts a remainder load only when the list holds fewer entries than the count and no page
     * loop is running.
     */
    private void getRemainderFileList() {

        if (mFileCount > mstrDVListFile.size() && bStopRunning)
            getAllFileList();
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }

    /**
     * Stores the message id and starts the background check in getLastFile, which posts its result
     * to mHandler using that id.
     */
    public void refresh(int nInfoId, int code) {
        Log.d("7894654222777", "clearFileList:  ----------被清理11111-------------    " + code);
        mFreshState = nInfoId;
        getLastFile();
    }

    /**
     * Stops and joins any running page loop before clearing the list, so the worker is not
     * appending while the list is emptied. It then tells the listener and resets the count and the
     * full-list flag, so the next load fetches everything again.
     */
    private void clearFileList(int code) {
        Log.d("7894654222777", "clearFileList:  ----------被清理-------------    " + code);

        bStopRunning = true;
        try {
            if (mGetFilelist != null) mGetFilelist.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mGetFilelist = null;
        bStopRunning = false;
        // The listener must already be set here, and it hears about the reset before the entries
        // it may index into are removed.
        mFilelistManagerListen.onRemoveAllBitmap();
        synchronized (HiDefine.mFileListLock) {
            mstrDVListFile.clear();
        }

        mFileCount = -1;
        bGetAllFileList = false;
    }

    /**
     * Rebuilds entries from the keys written by onSaveInstanceState and appends them to the
     * current lists. DV entries take new IDs from mDVPathID, which keeps them rising after earlier
     * entries. Photo entries take their index as ID, matching the local loaders.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mFileCount = savedInstanceState.getInt("fileCount");
        int DVSize = savedInstanceState.getInt("DV_size");
        int photoSize = savedInstanceState.getInt("photo_size");
        bGetAllFileList = savedInstanceState.getBoolean("bGetAllFileList");
        HiDefine.PathConnection pathConnection = null;
        for (int i = 0; i < DVSize; i++) {
            pathConnection = new HiDefine.PathConnection();
            pathConnection.bSelect = savedInstanceState.getBoolean("DVSelect" + i);
            pathConnection.strPath = savedInstanceState.getString("DVListFile" + i);
            pathConnection.nPathID = mDVPathID++;
            mstrDVListFile.add(pathConnection);
        }
        Log.d(TAG, mstrDVListFile.size() + ":");
        for (int i = 0; i < photoSize; i++) {
            pathConnection = new HiDefine.PathConnection();
            pathConnection.bSelect = savedInstanceState.getBoolean("photoSelect" + i);
            pathConnection.strPath = savedInstanceState.getString("photoListFile" + i);
            pathConnection.nPathID = i;
            mstrPhotoListFile.add(pathConnection);
        }
        Log.d(TAG, mstrPhotoListFile.size() + ":");
    }

    @Deprecated
    public int setSelectStatusAll(int fileType, boolean bSelect) {
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            Log.d("7894654222777", "setSelectStatusAll:  ---------------   " + mstrDVListFile.size());
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                mstrDVListFile.get(i).bSelect = bSelect;
            }
            return mstrDVListFile.size();
        } else {
            Log.d("7894654222777", " mstrPhotoListFile.size() = " + mstrPhotoListFile.size());
            for (int i = 0; i < mstrPhotoListFile.size(); i++) {
                mstrPhotoListFile.get(i).bSelect = bSelect;
            }
            return mstrPhotoListFile.size();
        }
    }

    /**
     * Sets the flag on every given entry and returns the number now selected. For example, five
     * entries with bSelect false gives 0, and with true gives 5.
     */
    public int selectAllItem(ArrayList<HiDefine.PathConnection> data, boolean bSelect) {
        for (PathConnection datum : data) {
            datum.bSelect = bSelect;
        }
        return bSelect ? data.size() : 0;
    }

    /**
     * Walks backward so that removing index i does not shift entries not yet visited. For DV
     * entries it only marks the local file with File.deleteOnExit and leaves the list unchanged.
     * For photo entries it deletes the file and its .THM sibling, notifies the listener, and
     * removes the entry.
     */
    public void deleteSelectFile(int fileType) {
        File tmpFile = null;
        int i = 0;
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            for (i = mstrDVListFile.size() - 1; i >= 0; i--) {
                if (mstrDVListFile.get(i).bSelect) {
                    tmpFile = new File(mstrDVListFile.get(i).strPath);
                    tmpFile.deleteOnExit();
                }
            }
        } else {

            String thm_path = null;
            Log.d("FileListManager", "mstrPhotoListFile.size() = " + mstrPhotoListFile.size());

            for (i = mstrPhotoListFile.size() - 1; i >= 0; i--) {
                if (mstrPhotoListFile.get(i).bSelect) {

                    tmpFile = new File(mstrPhotoListFile.get(i).strPath);

                    if (tmpFile.exists()) {
                        if (tmpFile.delete() == false)
                            Log.d(TAG, tmpFile.getAbsolutePath() + " delete failed");
                    }

                    // Replaces the last four characters, so /x/A001.MP4 becomes /x/A001.THM. This
                    // assumes a dot and a three-letter extension.
                    thm_path = mstrPhotoListFile
                            .get(i).strPath.substring(0, mstrPhotoListFile.get(i).strPath.length() - 4) + ".THM";
                    tmpFile = new File(thm_path);
                    if (tmpFile.exists()) {
                        if (tmpFile.delete() == false)
                            Log.d(TAG, tmpFile.getAbsolutePath() + " delete failed");
                    }
                    // The listener gets the list index before the entry is removed, so the index
                    // still points at the entry being deleted.
                    if (mFilelistManagerListen != null)
                        mFilelistManagerListen.onRemoveBitmap(i);

                    mstrPhotoListFile.remove(i);
                }
            }
        }
    }

    /**
     * Returns the paths of the selected entries in list order and puts their sizes into
     * ActionCamApp.lengths, which is cleared first, in the same order. It appends their nPathIDs
     * to path_id when one is given. Each selected entry's flag is set to bSelect, so passing false
     * clears the selection as it is read: with A and C selected, the result is [A, C] and both end
     * unselected.
     */
    public ArrayList<String> getSelectPath(int fileType, boolean bSelect, ArrayList<Integer> path_id) {
        if (ActionCamApp.lengths.size() != 0) {
            ActionCamApp.lengths.clear();
        }
        ArrayList<String> strSelectPath = new ArrayList<String>();
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                if (mstrDVListFile.get(i).bSelect) {
                    strSelectPath.add(mstrDVListFile.get(i).strPath);
                    ActionCamApp.lengths.add(mstrDVListFile.get(i).mediaModel.getSize());
                    if (null != path_id) {
                        path_id.add(mstrDVListFile.get(i).nPathID);
                    }
                    mstrDVListFile.get(i).bSelect = bSelect;
                }
            }
        } else {
            for (int i = 0; i < mstrPhotoListFile.size(); i++) {
                if (mstrPhotoListFile.get(i).bSelect) {
                    strSelectPath.add(mstrPhotoListFile.get(i).strPath);
                    ActionCamApp.lengths.add(mstrPhotoListFile.get(i).mediaModel.getSize());
                    if (null != path_id) {
                        path_id.add(mstrPhotoListFile.get(i).nPathID);
                    }
                    mstrPhotoListFile.get(i).bSelect = bSelect;
                }
            }
        }
        return strSelectPath;
    }

    /**
     * Same collection over a caller-supplied list, but it leaves every flag as it was. Each
     * selected entry must have a mediaModel for its size.
     */
    public ArrayList<String> getSelectPath(ArrayList<PathConnection> connections, ArrayList<Integer> path_id) {
        if (ActionCamApp.lengths.size() != 0) {
            ActionCamApp.lengths.clear();
        }
        ArrayList<String> strSelectPath = new ArrayList<>();
        for (PathConnection conn : connections) {
            if (conn.bSelect) {
                strSelectPath.add(conn.strPath);
                ActionCamApp.lengths.add(conn.mediaModel.getSize());
                if (null != path_id) {
                    path_id.add(conn.nPathID);
                }
            }
        }
        return strSelectPath;
    }

    /**
     * Like getSelectPath, but it pairs each path with its size in a SelectModel instead of using
     * ActionCamApp.lengths.
     */
    public ArrayList<SelectModel> getSelectPathUpdate(int fileType, boolean bSelect, ArrayList<Integer> path_id) {
        ArrayList<SelectModel> select = new ArrayList<>();
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                if (mstrDVListFile.get(i).bSelect) {
                    SelectModel model = new SelectModel(mstrDVListFile.get(i).strPath, mstrDVListFile.get(i).mediaModel.getSize());
                    select.add(model);
                    if (null != path_id) {
                        path_id.add(mstrDVListFile.get(i).nPathID);
                    }
                    mstrDVListFile.get(i).bSelect = bSelect;
                }
            }
        } else {
            for (int i = 0; i < mstrPhotoListFile.size(); i++) {
                if (mstrPhotoListFile.get(i).bSelect) {
                    SelectModel model = new SelectModel(mstrPhotoListFile.get(i).strPath, mstrPhotoListFile.get(i).mediaModel.getSize());
                    select.add(model);
                    if (null != path_id) {
                        path_id.add(mstrPhotoListFile.get(i).nPathID);
                    }
                    mstrPhotoListFile.get(i).bSelect = bSelect;
                }
            }
        }
        return select;
    }

    /**
     * Looks the entry up by nPathID through findIndexByPathId; an ID that is not found is ignored.
     */
    public void setSelectStatus(int pathId, boolean bDVFile, boolean bSelect) {
        if (bDVFile) {
            int result_id = findIndexByPathId(mstrDVListFile, pathId);
            if (result_id != -1) {
                mstrDVListFile.get(result_id).bSelect = bSelect;
            }
        } else {
            int result_id = findIndexByPathId(mstrPhotoListFile, pathId);
            if (result_id != -1) {
                mstrPhotoListFile.get(result_id).bSelect = bSelect;
            }
        }
    }

    /**
     * Binary search on nPathID. It needs each list to be in ascending nPathID order, which the
     * loaders give by taking IDs from an increasing counter. It returns -1 when no entry has
     * pathID.
     */
    private int findIndexByPathId(ArrayList<PathConnection> pathConnections, int pathID) {
        // An entry at index k has an ID of at least k, since IDs start at 0 or more and rise by at
        // least one per entry. So an entry with ID X sits at an index no higher than X, and the
        // search can stop at min(size-1, X). For IDs [3, 5, 9] and X = 5, end is 2, its ID is 9,
        // and the search then finds 5 at mid 1.
        int end = pathConnections.size() - 1 < pathID ? pathConnections.size() - 1 : pathID;
        int start = 0;
        if (end < 0) return -1;
        // Local lists use their positions as IDs, so this first probe finds them at once.
        if (pathConnections.get(end).nPathID == pathID) return end;
        int mid = -1;
        Log.d(TAG, (pathID - (pathConnections.get(end).nPathID - pathID)) + ":" + pathID + ":" + pathConnections.get(end).nPathID);
        while (start <= end) {
            mid = (start + end) / 2;
            if (pathConnections.get(mid).nPathID == pathID)
                return mid;
            else if (pathConnections.get(mid).nPathID < pathID)
                start = mid + 1;
            else
                end = mid - 1;
        }
        return -1;
    }

    /**
     * Linear search by exact path that changes only the first match; a null path does nothing.
     */
    public void setSelectStatus(String strFilePath, boolean bDVFile, boolean bSelect) {
        if (strFilePath == null) return;
        if (bDVFile) {
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                if (strFilePath.equals(mstrDVListFile.get(i).strPath)) {
                    mstrDVListFile.get(i).bSelect = bSelect;
                    break;
                }
            }

            return;
        }


        for (int i = 0; i < mstrPhotoListFile.size(); i++) {
            if (strFilePath.equals(mstrPhotoListFile.get(i).strPath)) {
                mstrPhotoListFile.get(i).bSelect = bSelect;
                break;
            }
        }
    }


    /**
     * Returns the field itself, so callers change this object's state when they modify the result.
     */
    public ArrayList<HiDefine.PathConnection> getPathList(int fileType) {
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            return mstrDVListFile;
        } else {
            return mstrPhotoListFile;
        }
    }

    /**
     * Works under G.localUpdateDataPath/cacheName. Each entry found there is treated as a folder:
     * its files are deleted and their lengths added up, then the folder is deleted. An entry that
     * cannot be listed, such as a plain file, is deleted directly. Returns the bytes counted, or
     * -1 when there is no base path or the cache folder cannot be listed. Only one level of
     * subfolders is handled.
     */
    private static int clearCache(String cacheName) {
        String path;
        if (G.localUpdateDataPath == null) return -1;
        path = G.localUpdateDataPath.getAbsolutePath() + "/" + cacheName;
        File folders = new File(path);
        String[] folderlist = {""};
        String[] filterlist;
        // The no-argument filter accepts every name, directories and files alike.
        filterlist = folders.list(new fileFilter());
        if (filterlist == null) return -1;
        int cacheSize = 0;
        for (int j = 0; j < filterlist.length; j++) {
            File folder = new File(path + "/" + filterlist[j]);
            String[] filelist;
            filelist = folder.list(new fileFilter(folderlist));
            if (filelist == null) {
                if (folder.exists()) {
                    if (folder.delete() == false)
                        Log.d("FileListManager", folder.getAbsolutePath() + " delete failed");
                }

                continue;
            }
            for (int i = 0; i < filelist.length; i++) {
                File file = new File(path + "/" + filterlist[j] + "/" + filelist[i]);
                if (file.exists()) {
                    cacheSize += file.length();
                    if (file.delete() == false)
                        Log.d("FileListManager", file.getAbsolutePath() + " delete failed");
                }
            }
            if (folder.exists()) {
                if (folder.delete() == false)
                    Log.d("FileListManager", folder.getAbsolutePath() + " delete failed");
            }
        }
        return cacheSize;
    }

    /**
     * Clears every subfolder of the cache folder and returns the byte total.
     */
    public static int clearDownloadCache() {
        return clearCache("cache");
    }

    /**
     * Clears only the subfolders of cache/fileName and discards the byte total.
     */
    public void clearDownloadCache(String fileName) {
        clearCache("cache" + "/" + fileName);
    }


    /**
     * The no-argument form accepts all names. The array form lowercases each file name and accepts
     * it when it ends with any given suffix as written, so a suffix containing capitals can never
     * match.
     */
    public static class fileFilter implements FilenameFilter {
        private String[] mtype;
        private boolean bGetDir = false;

        public fileFilter() {
            bGetDir = true;
        }

        public fileFilter(String[] filetype) {
            mtype = filetype;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (bGetDir) return true;
            for (int i = 0; i < mtype.length; i++) {
                if (filename.toLowerCase().endsWith(mtype[i])) return true;
            }

            return false;
        }
    }

    /**
     * Loads the entries still missing, from the end backward, on a new thread stored in
     * mGetFilelist. With mFileCount 450 and 200 entries already loaded, nEnd starts at 250. The
     * first page covers 51..250; if 200 come back, nEnd becomes 50 and the next page covers 1..50.
     * The loop ends once a page has started at 1, when a request returns nothing, or when
     * bStopRunning has been set after a page.
     */
    private void getAllFileList() {
        Log.d("55555555555555", "getAllFileList:  -------------------------11111 ");

        if (mFileCount > 0) {
            Log.d("mstrDVListFile????????", "getAllFileList:" + mFileCount);
            mGetFilelist = new Thread() {

                @Override
                public void run() {
                    int mRemFiles = mFileCount - mstrDVListFile.size();
                    if (mRemFiles <= 0)
                        return;
                    // Starting at 2 makes the loop run at least once; each pass then computes the
                    // real start from nEnd.
                    int nStart = 2;
                    int nEnd = mRemFiles;
                    int nFileCount = 0;
                    int nPageCount = 200;
                    ArrayList<MediaModel> oInfo = new ArrayList<MediaModel>();
                    HiDefine.PathConnection Node = null;
                    String strName = null;
                    // Read once so that a whole run uses one download folder and one MP4 or LRV
                    // choice.
                    String downloadPath = G.dv.getDownloadPath();
                    boolean bVideo = G.dv.isDownloadBigVideo();

                    // Marks the loop as running; exit and clearFileList later set this true to
                    // stop it.
                    bStopRunning = false;
                    while (nStart > 1) {
                        nStart = nEnd - nPageCount + 1;
                        nStart = (nStart < 1) ? 1 : nStart;
                        nFileCount = G.dv.getFileList(nStart, nEnd, oInfo);
                        if (nFileCount <= 0) {
                            Log.d(TAG, "getAllFileList:getFileList is failed");
                            break;
                        }

                        // Each page is appended in reverse of the order G.dv returned it.
                        for (int i = nFileCount - 1; i >= 0; i--) {


                            strName = oInfo.get(i).getPath();
                            // When big videos are not downloaded, a .MP4 name maps to its .LRV
                            // sibling, so DCIM/A.MP4 becomes DCIM/A.LRV before the download path
                            // is added.
                            if (!bVideo && oInfo.get(i).getPath().endsWith(".MP4")) {
                                strName = oInfo.get(i).getPath().substring(0, oInfo.get(i).getPath().length() - 4) + ".LRV";
                            }

                            Node = new HiDefine.PathConnection();
                            Node.strPath = downloadPath + strName;
                            Node.nPathID = mDVPathID++;
                            Node.mediaModel = oInfo.get(i);
                            mstrDVListFile.add(Node);
                            Log.d("5555555", "run:  ---------521--------  " + mstrDVListFile.size() + "                  " + i);

                        }
                        Log.d("55555555555555", "run:  ---------523--------  " + mstrDVListFile.size());

                        oInfo.clear();
                        // Moves the window down by the number actually returned, so a short page
                        // narrows the next range.
                        nEnd = nEnd - nFileCount;
                        if (bStopRunning) {
                            break;
                        }

                    }
                    // Marks the loop idle again so getRemainderFileList may start another run.
                    bStopRunning = true;
                }

            };

            mGetFilelist.start();
        }
    }

    /**
     * The first argument is not read. FILE_IMAGE keeps paths ending in ".JPG" exactly or "dng" in
     * any case, and FILE_VIDEO keeps every other path. So a lower-case a.jpg goes to the video
     * set, and any other fileType value gives an empty list.
     */
    public ArrayList<String> getImageUrl(int type, ArrayList<PathConnection> data, int fileType) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String strPath = data.get(i).strPath;
            switch (fileType) {
                case FILE_ALL:
                    imageUrls.add(data.get(i).strPath);
                    break;
                case FILE_IMAGE:
                    if (strPath.endsWith(".JPG") || strPath.toLowerCase().endsWith("dng")) {
                        imageUrls.add(data.get(i).strPath);
                    }
                    break;
                case FILE_VIDEO:
                    Log.d("7894654222777", "getImageUrl:  ---------------   FILE_VIDEO");
                    if (!strPath.endsWith(".JPG") && !strPath.toLowerCase().endsWith("dng")) {
                        imageUrls.add(data.get(i).strPath);
                    }
                    break;
            }

        }

        return imageUrls;
    }

    @Deprecated
    public ArrayList<PathConnection> getCurrentIndexUrl(boolean isImg) {
        ArrayList<PathConnection> imageUrls = new ArrayList<>();
        mstrPhotoListFile.clear();

        for (PathConnection mPath : mstrDVListFileForUI) {
            if (isImg) {
                if (mPath.strPath.toLowerCase().endsWith("jpg") || mPath.strPath.toLowerCase().endsWith("dng") || mPath.strPath.toLowerCase().endsWith("png")) {
                    mstrPhotoListFile.add(mPath);

                }
            } else {
                if (mPath.strPath.toLowerCase().endsWith("lrv") || mPath.strPath.toLowerCase().endsWith("mp4")) {
                    mstrPhotoListFile.add(mPath);
                }
            }
        }
        return imageUrls;
    }


    /**
     * Lists video files at the top level of G.localUpdateDataPath, creating the folder if missing.
     * Entries take their index as ID and a MediaModel sized from File.length. The same
     * mstrPhotoListFile object is returned on every path, empty when there is no base path or the
     * folder cannot be listed.
     */
    public ArrayList<PathConnection> getPhoneVideoUrl() {
        String path;
        mstrPhotoListFile.clear();
        if (G.localUpdateDataPath == null) return mstrPhotoListFile;
        path = G.localUpdateDataPath.getAbsolutePath() + "/";
        Log.d("5213213", "getPhoneVideoUrl:  ---------------------   " + path);

        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdir() == false)
                Log.d("FileListManager", file.getAbsolutePath() + " mkdir failed");
        }
        // fileFilter lowers only the name, so only the lower-case types can match.
        String[] types = {".lrv", ".mp4", ".MP4"};
        String[] videoUrl = file.list(new fileFilter(types));
        if (videoUrl == null) {
            Log.d("5213213", "getPhoneVideoUrl:  ---------------------   视频空的");
            return mstrPhotoListFile;
        }
        String localPath = file.getAbsolutePath();
        for (int i = 0; i < videoUrl.length; i++) {
            PathConnection Node = new PathConnection();
            Node.strPath = localPath + "/" + videoUrl[i];
            Node.nPathID = i;
            // Phone files carry their size too, as camera entries do (the share and download
            // selections read it).
            Node.mediaModel = new MediaModel(Node.strPath, "", 0, new File(Node.strPath).length());
            mstrPhotoListFile.add(Node);
        }
        return mstrPhotoListFile;
    }

    /**
     * Same as getPhoneVideoUrl but for .jpg files. Since the filter lowercases names, .JPG files
     * match through the lower-case suffix.
     */
    public ArrayList<PathConnection> getPhoneImageUrl() {
        String[] imagUrl;
        String path;
        mstrPhotoListFile.clear();
        if (G.localUpdateDataPath == null) return mstrPhotoListFile;
        path = G.localUpdateDataPath.getAbsolutePath() + "/";
        Log.d("5213213", "getPhoneImageUrl:  -----------1111-------------   " + path);

        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdir() == false)
                Log.d("FileListManager", file.getAbsolutePath() + " mkdir failed");
        }
        String[] types = {".jpg", ".JPG"};
        imagUrl = file.list(new fileFilter(types));
        if (imagUrl == null) {
            Log.d("5213213", "getPhoneImageUrl:  ----------2222--------------  imageUrls == null ");
            return mstrPhotoListFile;
        }
        Log.d("5213213", "getPhoneImageUrl:  -----------3333-------------   " + imagUrl.length);
        String localPath = file.getAbsolutePath();
        for (int i = 0; i < imagUrl.length; i++) {
            PathConnection Node = new PathConnection();
            Node.strPath = localPath + "/" + imagUrl[i];
            Node.nPathID = i;
            // Phone files carry their size too, as camera entries do (the share and download
            // selections read it).
            Node.mediaModel = new MediaModel(Node.strPath, "", 0, new File(Node.strPath).length());
            mstrPhotoListFile.add(Node);
        }
        return mstrPhotoListFile;
    }

    /**
     * Clears every DV list and the duplicate tracker, then calls callback.startLoad on the
     * caller's thread and returns the empty mstrDVListFile at once. A worker thread fetches the
     * count and fills the list, posting PREVIEW_GET_FILE_LIST after each request. Each accepted
     * entry gets one node in allItemStorage and, when it matches isImg, a second node shared by
     * mstrDVListFile and mstrDVListFileForUI.
     */
    public ArrayList<PathConnection> getDVImageUrl(boolean isImg, LoadFileCallback callback) {
        mFileCount = -1;
        strPathList = new ArrayList<>();
        isLoadFileInfoDone = false;
        callback.startLoad();
        System.out.println("mFileCount=" + mFileCount);
        mstrDVListFile.clear();
        mstrDVListFileForUI.clear();
        allItemStorage.clear();
        if (mFileCount > 0) {
            if (PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount) {
                return mstrDVListFile;
            } else {
                if (bGetAllFileList) {
                    return mstrDVListFile;
                } else {
                    bGetAllFileList = true;
                }
            }
        }
        new Thread() {
            public void run() {
                if (mFileCount < 0) {
                    mFileCount = G.dv.getFileCount();
                    Log.d("yunqi_debug", "run: fileCounts:" + mFileCount);

                    // With no files, or a failed count, it posts the empty list and still calls
                    // loadDone, so callers waiting on the callback are released.
                    if (mFileCount <= 0) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                            msg.obj = mstrDVListFile;
                            mHandler.sendMessage(msg);
                        }
                        isLoadFileInfoDone = true;
                        callback.loadDone();
                        return;
                    }
                }

                int nPageCount = PAGE_FILE_COUNT;
                ArrayList<MediaModel> oInfo = new ArrayList<MediaModel>();
                HiDefine.PathConnection Node = null;
                String strName = null;
                int nStart = mFileCount - nPageCount + 1;
                Log.d(TAG, "nStart:" + nStart);
                String downloadPath;
                // A negative value means the count is below 199. Start is then 0 for drives and 1
                // otherwise; for example a count of 150 gives -49, so 1. For a count of 199 or
                // more, start is the current list size, which is 0 right after the clear.
                nStart = (nStart < 0) ? ((G.dv.isDrive) ? 0 : 1) : mstrDVListFile.size();
                // First window end, for example 49 for a count of 120, or the count itself when it
                // is smaller.
                int nEnd = Math.min(mFileCount, LOAD_FILE_LIMIT);
                Log.d("yunqi_debug",
                        "run: param:" +
                                String.format("start:%s, end:%s, count:%s", nStart, nEnd, mFileCount)
                );
                if (G.dv.isDrive && !G.dv.isDriveSupportBatch) {
                    // drives without batch support deliver the whole list in one request
                    int nFile = G.dv.getFileList(nStart, mFileCount - mstrDVListFile.size(), oInfo);
                    if (nFile != -1) {
                        Log.d("yunqi_debug", "run: nFileCount:" + nFile);

                        downloadPath = G.dv.getDownloadPath();
                        // Walks the result backward from its last item. This path does not reverse
                        // or renumber afterward.
                        for (int i = nFile - 1; i >= 0; i--) {
                            strName = oInfo.get(i).getPath();
                            if (oInfo.get(i).getPath().endsWith(".MP4")) {
                                strName = oInfo.get(i).getPath().substring(0, oInfo.get(i).getPath().length() - 4) + ".LRV";
                            }
                            Log.d("12354652132", "run:  ----------------   " + strName.toLowerCase());

                            Node = new PathConnection();

                            Node.strPath = downloadPath + strName;
                            Node.nPathID = mDVPathID++;

                            Node.mediaModel = oInfo.get(i);
                            allItemStorage.add(Node);
                            // Images are names ending in jpg, dng or png. Videos end in lrv or
                            // mp4, and since .MP4 names were already mapped to .LRV, only
                            // lower-case mp4 names reach the mp4 test.
                            if (isImg) {
                                if (strName.toLowerCase().endsWith("jpg") || strName.toLowerCase().endsWith("dng") || strName.toLowerCase().endsWith("png")) {
                                    PathConnection addNode = new PathConnection();

                                    addNode.strPath = downloadPath + strName;
                                    addNode.nPathID = mDVPathID;
                                    // The list node takes its own ID after the storage node's, so
                                    // the two copies of one file have different nPathIDs.
                                    addNode.nPathID = mDVPathID++;
                                    mstrDVListFile.add(addNode);

                                    addNode.mediaModel = oInfo.get(i);
                                    mstrDVListFileForUI.add(addNode);
                                }

                            } else {
                                if (strName.toLowerCase().endsWith("lrv") || strName.toLowerCase().endsWith("mp4")) {
                                    PathConnection addNode = new PathConnection();

                                    addNode.strPath = downloadPath + strName;
                                    addNode.nPathID = mDVPathID;
                                    addNode.nPathID = mDVPathID++;
                                    addNode.mediaModel = oInfo.get(i);
                                    mstrDVListFile.add(addNode);
                                    mstrDVListFileForUI.add(addNode);
                                }
                            }
                        }
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                            msg.obj = mstrDVListFile;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // Steps through windows of LOAD_FILE_LIMIT. A count of 120 gives [1,49],
                    // [50,98] and [99,120], and the break below ends the loop after the window
                    // that reaches the count.
                    while (mFileCount != 0 && nEnd <= mFileCount) {
                        Log.d("yunqi_debug",
                                "run: " +
                                        String.format("start:%s, end:%s", nStart, nEnd)
                        );
                        int nFile = G.dv.getFileList(nStart, nEnd, oInfo);
                        // A failed window (-1) adds nothing, but the loop still moves on to the
                        // next window.
                        if (nFile != -1) {
                            Log.d("yunqi_debug", "run: nFileCount:" + nFile);

                            // Sizes before this window, so the reversal below touches only the
                            // entries added now.
                            int nPageStart = mstrDVListFile.size();
                            int nPageStartUI = mstrDVListFileForUI.size();
                            downloadPath = G.dv.getDownloadPath();
                            for (int i = nFile - 1; i >= 0; i--) {
                                strName = oInfo.get(i).getPath();
                                if (oInfo.get(i).getPath().endsWith(".MP4")) {
                                    strName = oInfo.get(i).getPath().substring(0, oInfo.get(i).getPath().length() - 4) + ".LRV";
                                }
                                Log.d("12354652132", "run:  ----------------   " + strName.toLowerCase());
                                Node = new PathConnection();

                                Node.strPath = downloadPath + strName;
                                // The ID is taken before the duplicate check. A skipped path still
                                // uses one up, so IDs rise but are not contiguous, and
                                // findIndexByPathId only needs them to rise.
                                Node.nPathID = mDVPathID++;
                                Node.mediaModel = oInfo.get(i);
                                // Compares the full local path, so a file that two windows both
                                // return is listed once. The lookup is linear in the number of
                                // paths seen so far.
                                if (strPathList.contains(Node.strPath)) continue;
                                strPathList.add(Node.strPath);
                                allItemStorage.add(Node);
                                if (isImg) {
                                    if (strName.toLowerCase().endsWith("jpg") || strName.toLowerCase().endsWith("dng") || strName.toLowerCase().endsWith("png")) {
                                        PathConnection addNode = new PathConnection();
                                        addNode.strPath = downloadPath + strName;
                                        addNode.nPathID = mDVPathID;
                                        addNode.nPathID = mDVPathID++;
                                        addNode.mediaModel = oInfo.get(i);
                                        mstrDVListFile.add(addNode);

                                        mstrDVListFileForUI.add(addNode);
                                    }
                                } else {
                                    if (strName.toLowerCase().endsWith("lrv") || strName.toLowerCase().endsWith("mp4")) {
                                        PathConnection addNode = new PathConnection();

                                        addNode.strPath = downloadPath + strName;
                                        addNode.nPathID = mDVPathID;
                                        addNode.nPathID = mDVPathID++;
                                        addNode.mediaModel = oInfo.get(i);
                                        mstrDVListFile.add(addNode);
                                        mstrDVListFileForUI.add(addNode);
                                    }
                                }
                            }

                            // Only the entries added from this page are reversed, and they are
                            // then renumbered so IDs keep rising in list order.
                            Collections.reverse(mstrDVListFile.subList(nPageStart, mstrDVListFile.size()));
                            Collections.reverse(mstrDVListFileForUI.subList(nPageStartUI, mstrDVListFileForUI.size()));// reverse
                            // mstrDVListFileForUI holds the same node objects, so it picks up the
                            // new IDs without a loop of its own.
                            for (int k = nPageStart; k < mstrDVListFile.size(); k++) {
                                mstrDVListFile.get(k).nPathID = mDVPathID++;
                            }


                            // Posting after each window lets the receiver show a partial list
                            // while later windows load.
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                                msg.obj = mstrDVListFile;
                                mHandler.sendMessage(msg);
                            }
                        }
                        if (nEnd == mFileCount) break;
                        nStart = nEnd + 1;
                        nEnd += LOAD_FILE_LIMIT;
                        nEnd = nEnd < mFileCount ? nEnd : mFileCount;
                    }
                }
                // loadDone runs on the worker thread, so callback code that touches views must
                // post to the UI thread itself.
                isLoadFileInfoDone = true;
                callback.loadDone();

                oInfo.clear();
            }
        }.start();
        return mstrDVListFile;
    }

    /**
     * Same reset and callback contract as getDVImageUrl, but a single G.dv.getFileNameList call
     * returns names only. Each entry's MediaModel holds just the path, and the names are walked
     * forward in the returned order.
     */
    public ArrayList<PathConnection> getDVImageUrl_justFileName(boolean isImg, LoadFileCallback callback) {
        mFileCount = -1;
        strPathList = new ArrayList<>();
        isLoadFileInfoDone = false;
        callback.startLoad();
        mstrDVListFile.clear();
        mstrDVListFileForUI.clear();
        allItemStorage.clear();
        if (mFileCount > 0) {
            if (PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount) {
                return mstrDVListFile;
            } else {
                if (bGetAllFileList) {
                    return mstrDVListFile;
                } else {
                    bGetAllFileList = true;
                }
            }
        }
        new Thread() {
            public void run() {
                if (mFileCount < 0) {
                    mFileCount = G.dv.getFileCount();
                    Log.d("yunqi_debug", "run: fileCounts:" + mFileCount);

                    if (mFileCount <= 0) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                            msg.obj = mstrDVListFile;
                            mHandler.sendMessage(msg);
                        }
                        isLoadFileInfoDone = true;
                        callback.loadDone();
                        return;
                    }
                }

                int nPageCount = PAGE_FILE_COUNT;
                ArrayList<String> pathList = new ArrayList<String>();
                HiDefine.PathConnection Node = null;
                String strName = null;
                int nStart = mFileCount - nPageCount + 1;
                String downloadPath;
                // Same start rule as in getDVImageUrl; the request then runs from that start to
                // mFileCount in one call.
                nStart = (nStart < 0) ? ((G.dv.isDrive) ? 0 : 1) : mstrDVListFile.size();
                int nFile = G.dv.getFileNameList(nStart, mFileCount, pathList);
                if (nFile != -1) {
                    downloadPath = G.dv.getDownloadPath();
                    for (int i = 0; i < nFile; i++) {
                        strName = pathList.get(i);
                        if (pathList.get(i).endsWith(".MP4")) {
                            strName = pathList.get(i).substring(0, pathList.get(i).length() - 4) + ".LRV";
                        }

                        Node = new PathConnection();

                        Node.strPath = downloadPath + strName;
                        Node.nPathID = mDVPathID++;

                        Node.mediaModel = new MediaModel();
                        Node.mediaModel.setPath(pathList.get(i));
                        allItemStorage.add(Node);
                        // 给文件进行在UI上的展示
                        if (isImg) {
                            if (strName.toLowerCase().endsWith("jpg") || strName.toLowerCase().endsWith("dng") || strName.toLowerCase().endsWith("png")) {
                                PathConnection addNode = new PathConnection();

                                addNode.strPath = downloadPath + strName;
                                // The list node takes the counter without advancing it, so it
                                // shares its ID with the storage node made next. IDs in
                                // mstrDVListFile still rise entry by entry, which
                                // findIndexByPathId needs.
                                addNode.nPathID = mDVPathID;
                                mstrDVListFile.add(addNode);

                                addNode.mediaModel = new MediaModel();
                                addNode.mediaModel.setPath(pathList.get(i));
                                mstrDVListFileForUI.add(addNode);
                            }

                        } else {
                            if (strName.toLowerCase().endsWith("lrv") || strName.toLowerCase().endsWith("mp4")) {
                                PathConnection addNode = new PathConnection();

                                addNode.strPath = downloadPath + strName;
                                addNode.nPathID = mDVPathID;
                                addNode.mediaModel = new MediaModel();
                                addNode.mediaModel.setPath(pathList.get(i));
                                mstrDVListFile.add(addNode);
                                mstrDVListFileForUI.add(addNode);
                            }
                        }
                    }


                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                        msg.obj = mstrDVListFile;
                        mHandler.sendMessage(msg);
                    }

                }

                isLoadFileInfoDone = true;
                callback.loadDone();
                pathList.clear();
            }
        }.start();
        return mstrDVListFile;
    }


    /**
     * Rebuilds a filtered list from allItemStorage by each mediaModel path, with .MP4 treated as
     * .LRV only for the test, so .MP4 files count as video. It then reverses allItemStorage in
     * place, so each call returns the opposite order of the one before. The message it posts
     * carries mstrDVListFile, not the returned list.
     */
    public ArrayList<PathConnection> itemSelector(boolean isImg) {
        ArrayList<PathConnection> temp = new ArrayList<>();
        for (PathConnection mPath : allItemStorage) {
            String name = mPath.mediaModel.getPath();
            if (name.endsWith(".MP4")) {
                name = name.substring(0, name.length() - 4) + ".LRV";
            }
            if (isImg) {
                if (name.toLowerCase().endsWith("jpg") || name.toLowerCase().endsWith("dng") || name.toLowerCase().endsWith("png")) {
                    temp.add(mPath);
                }
            } else {
                if (name.toLowerCase().endsWith("lrv") || name.toLowerCase().endsWith("mp4")) {
                    temp.add(mPath);
                }
            }
        }
        Collections.reverse(allItemStorage);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
            msg.obj = mstrDVListFile;
            mHandler.sendMessage(msg);
        }
        return temp;
    }

    /**
     * startLoad is called on the caller's thread before the worker starts; loadDone is called from
     * the worker thread when loading ends.
     */
    public interface LoadFileCallback {
        void startLoad();

        void loadDone();
    }

    /**
     * Values for the fileType switch in getImageUrl(int, ArrayList, int).
     */
    public static final int FILE_IMAGE = 1;
    public static final int FILE_VIDEO = 2;
    public static final int FILE_ALL = 3;

    /**
     * For DV files it keeps mFileCount and returns at once when the list already has a page or
     * every entry, or when a full load was already requested. Otherwise a worker thread loads the
     * newest page and, if needed, starts getAllFileList for the rest. For other types it lists the
     * local download folder synchronously.
     */
    public ArrayList<PathConnection> getImageUrl(int fileType) {
        if (fileType == HiDefine.FILEBROESER_TYPE_DV) {
            if (mFileCount > 0) {
                if (PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount) {
                    return mstrDVListFile;
                } else {
                    if (bGetAllFileList) {
                        return mstrDVListFile;
                    } else {
                        bGetAllFileList = true;
                        Log.d(TAG, "mstrDVListFile.size = " + mstrDVListFile.size());
                    }
                }
            }
            new Thread() {
                public void run() {
                    if (mFileCount < 0) {
                        mFileCount = G.dv.getFileCount();
                        if (mFileCount <= 0) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                                msg.obj = mstrDVListFile;
                                mHandler.sendMessage(msg);
                            }
                            return;
                        }
                    }

                    int nPageCount = PAGE_FILE_COUNT;
                    ArrayList<MediaModel> oInfo = new ArrayList<MediaModel>();
                    HiDefine.PathConnection Node = null;
                    String strName = null;
                    String downloadPath;
                    // Starts one page below the count: a count of 450 gives 251, and a count of 80
                    // gives -119, which is raised to 1. The second argument passed to
                    // G.dv.getFileList is count minus the entries already loaded.
                    int nStart = mFileCount - nPageCount + 1;
                    Log.d(TAG, "nStart:" + nStart);
                    nStart = (nStart <= 0) ? 1 : nStart;
                    int nFile = G.dv.getFileList(nStart, mFileCount - mstrDVListFile.size(), oInfo);

                    if (nFile != -1) {
                        Log.d(TAG, "nFileCount:" + nFile);

                        downloadPath = G.dv.getDownloadPath();
                        for (int i = nFile - 1; i >= 0; i--) {
                            strName = oInfo.get(i).getPath();
                            // Here the LRV mapping depends on isDownloadBigVideo, whereas
                            // getDVImageUrl maps every .MP4 name.
                            if (!G.dv.isDownloadBigVideo() && oInfo.get(i).getPath().endsWith(".MP4")) {
                                strName = oInfo.get(i).getPath().substring(0, oInfo.get(i).getPath().length() - 4) + ".LRV";
                            }
                            Node = new PathConnection();

                            Node.strPath = downloadPath + strName;
                            Node.nPathID = mDVPathID++;
                            Node.mediaModel = oInfo.get(i);
                            mstrDVListFile.add(Node);
                        }

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                            msg.obj = mstrDVListFile;
                            mHandler.sendMessage(msg);
                            // The backward remainder load starts from this worker thread, and only
                            // when a handler is set and the count exceeds one page.
                            if (mFileCount > PAGE_FILE_COUNT) {
                                getAllFileList();
                            }
                        }


                    }

                    oInfo.clear();
                }
            }.start();
            return mstrDVListFile;
        } else {
            mstrPhotoListFile.clear();

            File file;
            String path;
            if (G.localUpdateDataPath == null) return mstrPhotoListFile;
            path = G.localUpdateDataPath.getAbsolutePath() + "/download";
            file = new File(path);
            if (!file.exists()) {
                if (file.mkdir() == false)
                    Log.d("FileListManager", file.getAbsolutePath() + " mkdir failed");
            }

            String[] imagUrl;
            // The filter lowercases names, so .MP4, .JPG and .LRV files match these suffixes too.
            String[] types = {".mp4", ".jpg", ".lrv"};
            imagUrl = file.list(new fileFilter(types));
            if (imagUrl == null) return mstrPhotoListFile;

            String localPath = file.getAbsolutePath();

            for (int i = 0; i < imagUrl.length; i++) {
                PathConnection Node = new PathConnection();
                Node.strPath = localPath + "/" + imagUrl[i];
                // Local IDs are the list positions 0..n-1, so findIndexByPathId finds them at the
                // first probe.
                Node.nPathID = i;
                mstrPhotoListFile.add(Node);
            }
            return mstrPhotoListFile;
        }
    }

    // delete item of mstrPhotoListFile by its path
    public void deletePhotoFileList(String strDeletePath) {
        // Removes only the first entry with an equal path; the file on disk is not touched.
        for (int i = 0; i < mstrPhotoListFile.size(); i++) {
            if (strDeletePath.equals(mstrPhotoListFile.get(i).strPath)) {
                mstrPhotoListFile.remove(i);
                break;
            }
        }

    }

    /**
     * Relies on local IDs equalling list positions, as the local loaders assign them. It removes
     * only the list entry.
     */
    public void deletePhotoFileList(int deleteID) {
        int result_id = findIndexByPathId(mstrPhotoListFile, deleteID);
        if (result_id != -1) {
            mstrPhotoListFile.remove(result_id);
        }
    }

    /**
     * Removes the first entry with an equal path and lowers mFileCount, so count minus list size
     * keeps meaning missing entries for getRemainderFileList.
     */
    public void deleteDVFileList(String strDeletePath) {
        Log.d("FileListManager", strDeletePath);
        for (int i = 0; i < mstrDVListFile.size(); i++) {
            if (strDeletePath.equals(mstrDVListFile.get(i).strPath)) {
                mstrDVListFile.remove(i);
                mFileCount -= 1;
                break;
            }
        }
    }

    public void deleteDVFileList(int deleteId) {
        for (int i = 0; i < mstrDVListFile.size(); i++) {
            Log.d("453412311111", "deleteDVFileList:  ---------被查找源的ID--------   " + mstrDVListFile.get(i).nPathID + "        要查找的ID是  ----------   " + deleteId);
        }
        // Uses the binary search, so it depends on the rising IDs the loaders keep.
        int result_id = findIndexByPathId(mstrDVListFile, deleteId);
        if (result_id != -1) {
            try {
                if(mFilelistManagerListen!=null) {
                    Log.d("453412311111", "deleteDVFileList:  ------------  remove bitmap");
                    // The listener gets the index before removal, while the entry still sits at
                    // that position.
                    mFilelistManagerListen.onRemoveBitmap(result_id);
                }
                Log.e("453412311111", "删除成功:" + mstrDVListFile.get(result_id).strPath + ".." + result_id);
                mstrDVListFile.remove(result_id);
                Log.d("453412311111", "deleteDVFileList: ---------------------   " + mstrDVListFileForUI.get(result_id).strPath);
                // Uses the index found in mstrDVListFile, which matches only while both lists hold
                // the same nodes in the same order.
                mstrDVListFileForUI.remove(result_id);
                Log.d("453412311111", "deleteDVFileList:  ----------------------    要查找的ID查到了 删除了ID为" + result_id + "的文件");
                mFileCount -= 1;
            } catch (IndexOutOfBoundsException e) {
                Log.d("453412311111", "deleteDVFileList:  --------------------   " + e);
                e.printStackTrace();
            }
        } else {
            Log.d("453412311111", "deleteDVFileList:  ----------------------    没查到要查找的ID为" + result_id+"的文件");
        }

    }

    /**
     * Checks on a new thread whether the DV list is still current, and posts msg.obj true when it
     * cleared the list or false when it kept it. A failed count, or a count different from the
     * cached one, clears the list. An equal count of zero keeps the list. With an equal positive
     * count, the entry at the last position is fetched and compared with list index 0. mHandler
     * must be set, because it is used without a check.
     */
    private void getLastFile() {
        new Thread() {
            @Override
            public void run() {

                int nFileCount = G.dv.getFileCount();
                // The message is obtained before any branch so every outcome posts under the same
                // id. No message is sent if the fetch does not return exactly one entry or the
                // list is empty.
                Message msg = mHandler.obtainMessage();
                msg.what = mFreshState;
                if (nFileCount < 0) {
                    clearFileList(0);
                    msg.obj = true;
                    mHandler.sendMessage(msg);
                    return;
                }
                if (mFileCount != nFileCount) {
                    msg.obj = true;
                    clearFileList(1);
                    mHandler.sendMessage(msg);
                    return;
                }

                ArrayList<MediaModel> fileName = new ArrayList<MediaModel>();
                if (mFileCount > 0) {
                    // Asks for the single entry at the last position; index 0 of the list holds
                    // the newest entry because the backward loaders add it first.
                    G.dv.getFileList(mFileCount, mFileCount, fileName);
                    if (fileName.size() == 1 && mstrDVListFile.size() > 0) {
                        if (!G.dv.isDownloadBigVideo()
                                && fileName.get(0).getPath().endsWith(".MP4")) {
                            String strName = fileName.get(0).getPath();
                            // Drops only the extension letters, so "A001.MP4" becomes "A001.",
                            // which is contained in a local path ending in A001.LRV.
                            strName = strName.substring(0, strName.length() - 3);
                            if (mstrDVListFile.get(0).strPath.contains(strName)) {
                                msg.obj = false;
                                getRemainderFileList();
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                        // A plain containment test, so a list head of downloadPath + "A002.JPG"
                        // matches a fetched "A002.JPG". On a match the remainder load is started;
                        // otherwise the list is cleared.
                        if (mstrDVListFile.get(0).strPath.contains(fileName.get(0).getPath()) == true) {
                            msg.obj = false;
                            getRemainderFileList();
                        } else {
                            msg.obj = true;
                            clearFileList(2);
                        }

                        mHandler.sendMessage(msg);
                    }
                } else {
                    msg.obj = false;
                    getRemainderFileList();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Turns a local download path back into the name G.dv knows by cutting off the download-path
     * prefix, and maps .LRV or .THM back to .MP4. For example, downloadPath + "A001.LRV" becomes
     * "A001.MP4". The query runs on a new thread that is joined at once, so the call blocks and
     * outFileInfo is filled when it returns. Paths outside the download path return without a
     * query.
     */
    public void getFileInfo(String strFilePath, Map<String, String> outFileInfo) {
        if (strFilePath != null) {
            if (G.dv.getDownloadPath() == null) return;
            if (!strFilePath.contains(G.dv.getDownloadPath())) return;
            this.strFilePath = strFilePath.substring(G.dv.getDownloadPath().length());
            if (this.strFilePath == null) return;
            if (this.strFilePath.endsWith(".THM") || this.strFilePath.endsWith(".LRV")) {
                this.strFilePath = this.strFilePath.substring(0, this.strFilePath.length() - 4) + ".MP4";
            }
            Log.i("FileListManager", strFilePath);
            mapFileInfo = outFileInfo;
            Thread t = new Thread() {
                @Override
                public void run() {
                    getFileInfoThread(mapFileInfo);
                }
            };
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the name from the strFilePath field that getFileInfo set before starting this thread.
     */
    private void getFileInfoThread(Map<String, String> outFileInfo) {
        Log.d(TAG, strFilePath);
        G.dv.getFileInfo(strFilePath, outFileInfo);
    }


    /**
     * onRemoveAllBitmap is called before clearFileList empties the DV list; onRemoveBitmap
     * receives a list index just before that entry is removed.
     */
    public interface FileListManagerListener {
        void onRemoveAllBitmap();

        void onRemoveBitmap(int id);
    }
}
