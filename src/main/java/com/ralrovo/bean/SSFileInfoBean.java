/*
 * Describes one camera media file, built from the camera-side originPath, with fileName taken as
 * the short name of that path. Remote, thumbnail and playback URLs are derived on demand from
 * SS_IP, originPath and the camera type stored by CameraInforLocalDataUtils. The camera type
 * decides the URL layout and which low-resolution variant is used. Local paths are built under
 * FileUtils.getMediaPath and the external cache directory. Equality and hashing use fileName
 * alone, so two beans with the same name count as the same file in sets.
 */
package com.ralrovo.bean;

import static com.ralrovo.SSConstant.SS_IP;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SSFileUtil;

public class SSFileInfoBean implements Parcelable {
    private String originPath;
    private String fileName;//文件名称，也就是唯一表示码，例如 20200101-020900-007.MP4，
    private String remotePath;//文件远程路径
    /**
     * Null until setLocalPath is called or getLocalPath fills it lazily.
     */
    private String localPath = null; //文件本地路径
    /**
     * cachePath, thumbPath and remotePath are written only by their getters, so when parceled or
     * printed they hold the last computed value, or null.
     */
    private String cachePath;//视频预览图缓存路径
    private String thumbPath;//视频预览图远程路径
    private boolean bSelect = false;//是否被选中
    private String createTime;//创建时间
    private String fileSize;//文件大小
    private String videoTime;//视频时长
    private String localThumbPath;//本地预览图路径
    private boolean isDownload = false;//是否下载完成

    /**
     * Reads in exactly the order writeToParcel writes, so localThumbPath comes before bSelect
     * rather than in declaration order.
     */
    protected SSFileInfoBean(Parcel in) {
        originPath = in.readString();
        fileName = in.readString();
        remotePath = in.readString();
        localPath = in.readString();
        cachePath = in.readString();
        thumbPath = in.readString();
        localThumbPath = in.readString();
        bSelect = in.readByte() != 0;
        createTime = in.readString();
        fileSize = in.readString();
        videoTime = in.readString();
        isDownload = in.readByte() != 0;
    }

    public static final Creator<SSFileInfoBean> CREATOR = new Creator<SSFileInfoBean>() {
        @Override
        public SSFileInfoBean createFromParcel(Parcel in) {
            return new SSFileInfoBean(in);
        }

        @Override
        public SSFileInfoBean[] newArray(int size) {
            return new SSFileInfoBean[size];
        }
    };

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public SSFileInfoBean(String originPath) {
        this.originPath = originPath;
        this.fileName = SSFileUtil.pathShortName(originPath);
    }

    public String getThumbPath() {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors == null) return originPath;
        if (cameraInfors.getType().equals("SSC8838") || cameraInfors.getType().equals("SSC8826") || cameraInfors.getType().equals("SSC8838C")) {
            thumbPath = String.format("http://%s/thumb%s", SS_IP, originPath);
        } else if (cameraInfors.getType().equals("H75N")) {
            thumbPath = originPath;
        } else {
            thumbPath = String.format("http://%s/%s", SS_IP, originPath);
            thumbPath = thumbPath.substring(0, thumbPath.length() - 4) + ".THM";
        }
        return thumbPath;
    }

    public String getOriginPath() {
        return originPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns an empty string when no camera info is stored. The result depends on getLocalPath: a
     * local name containing "s.MP4" or "s.mp4", the form getLocalPathLRV produces, switches the
     * URL to the low-resolution copy instead of the full file.
     */
    public String getRemotePath() {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors == null) return "";
        if (cameraInfors.getType().equals("SSC8838") || cameraInfors.getType().equals("SSC8826") || cameraInfors.getType().equals("SSC8838C")) {
            remotePath = String.format("http://%s%s", SS_IP, originPath);
            if (this.getLocalPath().contains("s.MP4")) {
                remotePath = remotePath.replace(".MP4", "-s.MP4");
            }
            if (this.getLocalPath().contains("s.mp4")) {
                remotePath = remotePath.replace(".mp4", "-s.mp4");
            }
        } else if (cameraInfors.getType().equals("H75N")) {
            remotePath = String.format("http://%s%s", SS_IP, originPath);

            //小于2G直接把/tmp/SD0去掉
            String tempFileSize = getFileSize() != null ? getFileSize() : "0";
            long size = Long.parseLong(tempFileSize);
            // 2147483648 is 2^31 bytes, or 2 GiB. Below that size "/tmp/SD0" is removed from the
            // URL; at or above it the prefix is kept.
            if (size < 2147483648L) {
                remotePath = remotePath.replace("/tmp/SD0", "");
            }
            // The .LRV preview always drops "/tmp/SD0", whatever the file size.
            if (this.getLocalPath().contains("s.MP4")) {
                remotePath = remotePath.replace(".MP4", ".LRV");
                remotePath = remotePath.replace("/tmp/SD0", "");
            }
            if (this.getLocalPath().contains("s.mp4")) {
                remotePath = remotePath.replace(".mp4", ".LRV");
                remotePath = remotePath.replace("/tmp/SD0", "");
            }
        } else {
            // Other types put a slash between the host and originPath, and they fetch the .LRV
            // variant for low-resolution copies.
            remotePath = String.format("http://%s/%s", SS_IP, originPath);
            if (this.getLocalPath().contains("s.MP4")) {
                remotePath = remotePath.replace(".MP4", ".LRV");
            }
            if (this.getLocalPath().contains("s.mp4")) {
                remotePath = remotePath.replace(".mp4", ".LRV");
            }
        }
        return remotePath;
    }

    /**
     * Always returns the low-resolution stream URL, whatever the local state: a "-s" suffix for
     * the first three types and .LRV for the rest. The fourth type also always drops "/tmp/SD0".
     * It returns an empty string when no camera info is stored.
     */
    public String getPlayPath() {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors == null) return "";
        if (cameraInfors.getType().equals("SSC8838") || cameraInfors.getType().equals("SSC8826") || cameraInfors.getType().equals("SSC8838C")) {
            return String.format("http://%s%s", SS_IP, originPath).replace(".MP4", "-s.MP4").replace(".mp4", "-s.mp4");
        } else if (cameraInfors.getType().equals("H75N")) {
            String playPath = String.format("http://%s%s", SS_IP, originPath.replace("/tmp/SD0", ""));
            playPath = playPath.replace(".MP4", ".LRV");
            playPath = playPath.replace(".mp4", ".LRV");
            return playPath;
        } else {
            String playPath = String.format("http://%s/%s", SS_IP, originPath);
            playPath = playPath.replace(".MP4", ".LRV");
            playPath = playPath.replace(".mp4", ".LRV");
            return playPath;
        }
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * The default is built once from the media directory and fileName and then cached;
     * setLocalPath replaces it.
     */
    public String getLocalPath() {
        if (localPath == null) {
            localPath = FileUtils.getMediaPath() + "/" + fileName;
        }
        return localPath;
    }

    /**
     * Not cached. It inserts "s" before the extension, so "A.MP4" maps to "<media dir>/As.MP4",
     * which is the pattern getRemotePath checks for.
     */
    public String getLocalPathLRV() {
        String localLRVName = fileName.replace(".MP4", "s.MP4").replace(".mp4", "s.mp4");
        return FileUtils.getMediaPath() + "/" + localLRVName;
    }

    public String getCachePath() {
        // Recomputed and stored in cachePath on every call. MP4 and JPG names in either case map
        // to .THM, so "A.JPG" gives "<cache dir>/A.THM".
        return cachePath = FileUtils.getExternalCacheDirectory() + "/" + fileName.replace(".MP4", ".THM").replace(".JPG", ".THM").replace(".mp4", ".THM").replace(".jpg", ".THM");
    }

    public boolean isbSelect() {
        return bSelect;
    }

    public void setbSelect(boolean bSelect) {
        this.bSelect = bSelect;
    }

    public boolean isDownloaded() {
        return isDownload;
    }

    public void setDownloaded(boolean downloaded) {
        isDownload = downloaded;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    @Override
    public String toString() {
        return "SSFileInfoBean{" +
                "originPath='" + originPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", cachePath='" + cachePath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", bSelect=" + bSelect +
                ", createTime='" + createTime + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", videoTime='" + videoTime + '\'' +
                ", localThumbPath='" + localThumbPath + '\'' +
                ", isDownload=" + isDownload +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originPath);
        dest.writeString(fileName);
        dest.writeString(remotePath);
        dest.writeString(localPath);
        dest.writeString(cachePath);
        dest.writeString(thumbPath);
        dest.writeString(localThumbPath);
        dest.writeByte((byte) (bSelect ? 1 : 0));
        dest.writeString(createTime);
        dest.writeString(fileSize);
        dest.writeString(videoTime);
        dest.writeByte((byte) (isDownload ? 1 : 0));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares fileName only, consistent with hashCode, so beans from different origin paths
        // that share a short name are equal.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SSFileInfoBean that = (SSFileInfoBean) obj;
        return fileName.equals(that.fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }
}
