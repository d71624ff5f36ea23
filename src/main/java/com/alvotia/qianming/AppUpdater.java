/*
 * Checks a server for a newer build, downloads its APK to external storage and hands it to the
 * package installer. Control runs fetchUpdateInfo (a blocking network read), then
 * onUpdateInfoReceived, then applyUpdateInfo, which compares version codes and opens either the
 * prompt dialog or, when forced, the download dialog. The download dialog starts a worker thread
 * that streams the file and posts DOWNLOAD and DOWNLOAD_FINISH messages to a static Handler. The
 * URL, Context, ProgressBar and progress counters are static, so all instances share them within
 * one process.
 */
package com.alvotia.qianming;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class AppUpdater {
    private Dialog updateDialog = null;

    /**
     * Default APK location. applyUpdateInfo overwrites it with any non-empty "url" from the
     * server, and the worker thread reads it when it starts.
     */
    private static String apkUrl = "https://updates.example/signature/app-release.apk";
    private Dialog progressDialog = null;
    private static final String updateDir = Environment.getExternalStorageDirectory().getPath() + "//";
    private static final String apkPath=updateDir+"UpdateYishuQianmingRelease.apk";
    /**
     * Every constructor call replaces it, so the static Handler and installApk use the Context of
     * the most recently created AppUpdater.
     */
    private static Context contxt = null;
    private static ProgressBar progressBar;
    private Thread downloadThread;
    private static int progressVal;//下载进度百分比
    private static int totalLen;//apk文件总长度
    /**
     * Both counters live only in memory. After a process restart they are 0, so an APK left on
     * disk fails the resume test and is overwritten from byte 0.
     */
    private static int totalProgress;//已经下载的长度
    /**
     * Only the Cancel button sets it. The loop tests it after each chunk is written, so cancelling
     * stops after at most one more 1 KB buffer and leaves a partial file that the next run can
     * resume.
     */
    private boolean cancelled = false;

    private String updateMessage = "有可用的升级，立即更新?\n\n让您的签名更个性，更有明星范！";
    private final static int DOWNLOAD = 1;
    private final static int DOWNLOAD_FINISH = 2;
    /**
     * The static initializer builds it with the no-argument constructor, so it runs on the Looper
     * of the thread that first loads this class. That must be the main thread, because both cases
     * touch the UI.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    progressBar.setProgress(progressVal);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
            }
        }
    };

    public AppUpdater(Context ctxt)
    {
        contxt = ctxt;
    }

    private void startDownload() {
        downloadThread = new Thread(downloadApkRunnable);
        downloadThread.start();
    }

    private Runnable downloadApkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                int total = conn.getContentLength();//现在的总长度
                // This first connection only supplies the length. The body comes from a second
                // connection, so the Range header can be set before that one connects.
                conn.disconnect();
                //如果下载文件为空则直接返回
                if(total <= 0){
                    // getContentLength is -1 when the server sends no length, so such a reply ends
                    // the run here with no download or install.
                    return;
                }
                File file = new File(updateDir);
                if(!file.exists()){//如果文件夹不存在，则创建文件夹
                    file.mkdir();
                }

                File ApkFile = new File(apkPath);
                //本地文件不存在时新建并重置下载记录
                if(!ApkFile.exists()){
                    // A missing file makes the remembered counters meaningless, so both are
                    // cleared, which sends the run to the full-download branch below.
                    ApkFile.createNewFile();
                    totalProgress=0;
                    totalLen=0;
                }
                //如果得到的文件大小和以经下载的一致，则直接安装
                if(totalLen == total && totalProgress==total){
                    // Example: total, totalLen and totalProgress all 2,000,000 means the file is
                    // complete, so the bar is filled and the installer runs without a network
                    // read.
                    progressVal = 100;
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    return;
                }

                //设置连接的链接信息
                conn = (HttpURLConnection)new URL(apkUrl).openConnection();
                FileOutputStream fos = null;
                //如果之前已经结束过，且下载文件没有破坏掉，则设置接着下载
                if(totalLen==total && total > totalProgress){
                    fos = new FileOutputStream(ApkFile,true);// 附加在前文件后面下载
                    conn.setRequestProperty("Range", "bytes="+totalProgress+"-");//断点续传
                }
                else{
                    fos = new FileOutputStream(ApkFile);
                    totalProgress = 0;
                    totalLen= total;
                }
                final InputStream is = conn.getInputStream();
                // A server that ignores the Range header sends the whole file: it is written anew.
                if (totalProgress > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    fos.close();
                    fos = new FileOutputStream(ApkFile);
                    // This reset must come before downloaded is seeded from totalProgress below,
                    // or the percentage would count discarded bytes.
                    totalProgress = 0;
                }

                int len =0;
                int downloaded=0;
                if(totalProgress>0){
                    downloaded=totalProgress;
                }

                byte[] buf = new byte[1024];	 //设置缓冲区
                do{//做下载操作
                    len = is.read(buf);
                    if(len > 0) downloaded+=len;
                    //计算当前下载进度
                    progressVal = (int)(((float)downloaded/total)*100);
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    if(len <= 0){
                        // read returns -1 at end of stream. Storing the full length lets a later
                        // run take the install-only path.
                        totalProgress=total;
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, len);
                    totalProgress+=len;
                }while(cancelled==false);//点击取消就停止下载.

                fos.close();
                is.close();/*关闭文件和网络连接*/
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    private static void installApk(){
        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            return;
        }
        // Static because the static Handler calls it. A missing file or a failed package check
        // returns without any message.
        if (!matchesInstalledPackage(apkfile)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            data = FileProvider.getUriForFile(contxt,
                    "com.alvotia.qianming.fileproviderxingxing", apkfile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkfile);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        contxt.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private static boolean matchesInstalledPackage(File apkfile) {
        try {
            PackageManager pm = contxt.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !contxt.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(contxt.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The ProgressBar is stored before startDownload runs, so the first progress message finds it.
     */
    private void showDownloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(contxt);
        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(contxt);
        View v = inflater.inflate(R.layout.progress_2_dialog, null);
        progressBar = v.findViewById(R.id.ProgressBar01);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
            }});
        progressDialog = builder.create();
        progressDialog.show();
        startDownload();
    }
    private void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(contxt);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        updateDialog = builder.create();
        updateDialog.show();
    }
    public String fetchUpdateInfo(){
        return downloadText(updateInfoUrl);
    }
    public void promptUpdate(){
        showUpdateDialog();
    }
    /**
     * Returns 0 when the lookup fails or the code is not positive, so any positive server code
     * then counts as newer.
     */
    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
        if (versionCode <= 0) {
            return 0;
        }
        return versionCode;
    }
    public String updateInfoUrl="https://updates.example/signature/update.php";
    /**
     * An empty string, which downloadText returns on failure, ends the check. The call may open
     * dialogs, so it must run on the main thread.
     */
    public void onUpdateInfoReceived(String updateInfo) {
        if(updateInfo.length() == 0) return;
        applyUpdateInfo(updateInfo, getVersionCode(contxt));

    }
    /**
     * Every line, the last included, gets a trailing "\n". Any exception leaves the result empty,
     * even after a partial read.
     */
    public String downloadText(String address) {
        String result = "";

        HttpURLConnection con = null;
        try {
            URL url = new URL(address);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }
    /**
     * Bad JSON or a missing versionCode, versionName, url or force key throws into the empty
     * catch, and nothing is shown.
     */
    public void applyUpdateInfo(String updateInfo, int nowVersionCode) {
        try {
            JSONObject jsonObj = new JSONObject(updateInfo);
            int versionCode = jsonObj.getInt("versionCode");
            String versionName = jsonObj.getString("versionName");
            String url = jsonObj.getString("url");
            int force = jsonObj.getInt("force");
            if(url.length()!=0)apkUrl=url;
            //服务器返回的versionCode大于本地versionCode时升级
            //强制升级模式>0,否则提示是否升级
            if(nowVersionCode<versionCode) {
                if (force > 0) {
                    showDownloadDialog();
                } else {
                    promptUpdate();
                }
            }
        } catch (Exception ex) {

        }
    }
}
