/*
 * Handles a successful response by streaming its body into a file while sending progress, then
 * reports the absolute path of the written file. If no destination was given, the file goes into
 * the MSMTemp folder on external storage, named by the supplied filename or else by a timestamp
 * pattern. Each progress message carries the bytes written so far and the entity's content length.
 * Cancellation stops the copy without a success message.
 */
package com.LansaLix.plugins.MLNet.iNet.implRespHandler;

import android.os.Environment;
import android.os.Message;

import com.LansaLix.plugins.MLNet.iNet.async.AsyncAbsHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;

/**
 * 下载文件，未指定保存路径时保存到SD卡的MSMTemp文件夹中。
 */
public class FileDownloadMessageHandler extends ProgressMessageHandler {
    public static final String TMP_FOLDER = "MSMTemp";
    public static final int BUFFER_SIZE = 10240;

    /**
     * Null means the location is chosen on the first success; after that the chosen file is
     * reused.
     */
    private File mDstFilePath;

    String filename;
    public FileDownloadMessageHandler() {

    }

    public FileDownloadMessageHandler(String filename, File saveDstFile) {
        mDstFilePath = saveDstFile;
        this.filename = filename;
    }

    @Override
    public void onSuccess(String fileAbsolutePath) {
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                // For this handler SUCCESS_MESSAGE carries the file path as a String, so
                // onSuccess(String) receives the path; all other message types go to the
                // superclass.
                onSuccess((String) msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void handleSuccessMessage(HttpEntity response) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = response.getContent();
            // getContentLength() returns -1 when the length is unknown, so progress can report a
            // total of -1.
            long totalSize = response.getContentLength();


            long currentSize = 0;
            byte[] buf = new byte[BUFFER_SIZE];

            int ch = -1;
            /**
             *   currentSize是已经下载的文件大小，totalSize是总大小，
             *   用这两个参数来更新进度。
             */
            if (mDstFilePath == null) {
                String status = Environment.getExternalStorageState();
                // When storage is not mounted, this reports a failure and returns before any file
                // is opened; finally still closes the input stream.
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    sendFailureMessage(new Exception("SD卡状态不正常"), "SD卡状态不正常");
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), TMP_FOLDER);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Random random = new Random();
                // nextInt() % 100 lies between -99 and 99 and is appended as literal pattern text
                // after the seconds. For example, -1234 gives "_-34". hh is the 12-hour clock
                // field.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_" + (random.nextInt() % 100));
                String name = format.format(new Date());
                // A supplied filename takes precedence over the generated timestamp name.
                mDstFilePath = new File(dir, this.filename != null ? this.filename : name);
            }
            fos = new FileOutputStream(mDstFilePath);
            // The loop ends when read returns 0 or -1.
            while ((ch = in.read(buf)) > 0) {
                // Returning here leaves the partial file on disk; finally closes both streams, and
                // neither success nor failure is sent.
                if (isCanced()) {//当监听到isCanced标志时，停止下载
                    return;
                }
                fos.write(buf, 0, ch);
                currentSize += ch;
                // Sends one progress message per chunk of up to 10240 bytes; for example, a
                // 25000-byte body read in full buffers gives 10240, 20480 and 25000.
                Message msg = obtainMessage(PROGRESS_MESSAGE, new AsyncAbsHttpResponseHandler.ProgressValue(currentSize, totalSize));
                super.sendMessage(msg);
            }

                fos.flush();
                sendSuccessOKMessage(mDstFilePath.getAbsolutePath());
            

        } catch (Exception e) {
            e.printStackTrace();
            sendFailureMessage(e, e.getMessage());
        } finally {
            // Errors while closing are swallowed, so they never replace a success or failure
            // already sent.
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {

            }
        }
    }
}
