/*
 * Downloads an update APK on a background thread into a folder on external storage, then shows an
 * update dialog for it. The worker thread and the UI side share state through fields: updateApp
 * and saveFileName are set by downloadAPK, progress is rewritten on every chunk, and cancelFlag is
 * checked after each chunk. The worker only posts status codes to mHandler, which logs progress or
 * failure and, on DOWNLOADED, calls installAPK. So downloadAPK must run before installAPK, because
 * the dialog reads updateApp.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentManager;

import com.brivarel.shop.bean.UpdateApp;
import com.brivarel.shop.dialog.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManagerV2 {

    /* 下载中 */
    private static final int DOWNLOADING = 1;
    /* 下载结束 */
    private static final int DOWNLOADED = 2;
    /* 下载失败 */
    private static final int DOWNLOAD_FAILED = 3;
    private static final int VERSION_INFO = 1004;

    private Context mContext;
    private FragmentManager manager;
    UpdateApp.DataBean updateApp;
    /**
     * Static, so it is shared by all instances. Each download overwrites it with savePath plus a
     * version-specific name.
     */
    private static String saveFileName = "/sdcard/updateAPK/apkName.apk";
    /**
     * Computed once when the class loads, from the external storage root.
     */
    private static final String savePath = android.os.Environment.getExternalStorageDirectory() + "/updateAPK/";
    /* 是否取消更新 */
    private boolean cancelFlag = false;
    /* 记录进度条数量 */
    private int progress;

    public UpdateManagerV2(Context context, FragmentManager manager) {
        this.mContext = context;
        this.manager = manager;
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the manager. Worker
     * messages are therefore handled there, so installAPK runs on that thread rather than on the
     * download thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // progress is a shared field, so this may log a value newer than the one
                    // current when the message was sent.
                    LogUtils.e("TAGS", "文件下载" + progress);
                    break;
                case DOWNLOADED:
                    installAPK();
                    break;
                case DOWNLOAD_FAILED:
                    LogUtils.e("TAG", "网络断开，请稍候再试");
                    break;
                default:
                    break;
            }
        }
    };

    public void checkAppVer() {
    }

    /**
     * Stores data before starting the thread, so installAPK can show it after the download
     * finishes.
     */
    public void downloadAPK(UpdateApp.DataBean data) {
        updateApp = data;
        new Thread(new Runnable() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(data.url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. The value feeds
                    // both the existing-file check and the percentage.
                    int apkLen = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(savePath);//创建文件目录。
                    if (!file.exists()) {
                        // mkdir creates only the last directory level and does not create missing
                        // parents.
                        file.mkdir();
                    }

                    //判断本地是否存在，若存在则跳过以下步骤
                    saveFileName = savePath + "lqpb_" + data.version + ".apk";//设置文件名字和路径

                    File ApkFile = new File(saveFileName);
                    // Comparing canonical paths keeps the target inside savePath. A version
                    // containing ../ resolves outside it and is rejected before anything is
                    // written.
                    if (!ApkFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        is.close();
                        throw new IOException("Invalid apk file name: " + saveFileName);
                    }
                    //把新文件的路径传出去,用于安装apk
                    updateApp.saveFileName = saveFileName;
                    // A local file whose length matches the server's length counts as already
                    // downloaded. For example, 4096 bytes on disk and 4096 reported skips straight
                    // to DOWNLOADED.
                    if (ApkFile.length() == apkLen) {
                        LogUtils.e("TAGS", "文件存在");
                        mHandler.sendEmptyMessage(DOWNLOADED);
                        is.close();
                        return;
                    }
                    fos = new FileOutputStream(ApkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        // read returns -1 at end of stream, which this loop uses to send
                        // DOWNLOADED.
                        int numread = is.read(buf);
                        count += numread;
                        // Worked example: count 512 of apkLen 2048 gives (512/2048)*100 = 25.
                        progress = (int) (((float) count / apkLen) * 100);
                        mHandler.sendEmptyMessage(DOWNLOADING);
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOADED);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelFlag); //点击取消就停止下载.

                    // If the loop ended because cancelFlag was set, no DOWNLOADED is sent, so no
                    // dialog appears.
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Every failure, including the path check, reports DOWNLOAD_FAILED and closes
                    // whichever streams were opened, ignoring errors from closing.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * 显示更新对话框
     */
    public void installAPK() {
        // Shows the dialog as non-cancelable, tagged with the context's class name. It needs
        // manager and updateApp to be set.
        UpdateDialog updateDialog = new UpdateDialog();
        updateDialog.setCancelable(false);
        updateDialog.setUpdateApp(updateApp);
        updateDialog.show(manager, mContext.getClass().getName());
    }
}
