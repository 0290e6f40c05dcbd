/*
 * Sends one email through the server's mail endpoint, first uploading any local files it refers
 * to. work runs three steps in order. beforeSend uploads the content images, appending them to
 * content as img tags, and uploads the attachments into attachmentUrlList. workSend then posts the
 * recipient, subject, content and URL list, and afterSend is an empty hook for subclasses.
 * Subclasses fill the protected fields before calling work.
 */
package com.talvatia.pay.saas.print.email;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.http.HttpFile;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FyBaseEmailTask {

    protected String TAG = getClass().getSimpleName();

    /**
     * 收件人邮箱
     */
    protected String toEmail;

    /**
     * 邮件标题
     */
    protected String subject;

    /**
     * 邮件内容
     */
    protected String content;

    /**
     * 附件文件Url
     */
    protected List<String> attachmentUrlList = new ArrayList<>(5);

    /**
     * 附件
     */
    protected List<File> attachmentFiles = new ArrayList<>(5);

    /**
     * 内容相关的图片
     */
    protected List<File> contentImages = new ArrayList<>(5);

    /**
     * Files that fail to upload are skipped here, and uploadImageFile has already logged them.
     * content and attachmentUrlList are changed in place, so running this twice on one instance
     * appends the images and URLs again.
     */
    protected void beforeSend() {
        StringBuilder sbImageArray = new StringBuilder();
        // 上传内容图片
        for (File image : contentImages) {
            String imageUrl = uploadImageFile(image);

            if (TextUtils.isEmpty(imageUrl))
                continue;

            sbImageArray.append("<img src=\"").append(imageUrl).append("\"/>").append(" <br/> ");
        }

        // Nothing is appended when no image uploaded, which leaves content untouched.
        if (sbImageArray.length() > 0)
            content = content + "<br/>" + sbImageArray;

        // 上传附件
        for (File file : attachmentFiles) {
            // Attachments go through the same image upload call and reach the mail request as URLs
            // rather than file data.
            String attachUrl = uploadImageFile(file);

            if (TextUtils.isEmpty(attachUrl))
                continue;

            attachmentUrlList.add(attachUrl);
        }
    }

    /**
     * 上传邮件内容图片和附件用的文件
     *
     * @return 上传后的文件Url，失败时为 null
     */
    protected String uploadImageFile(File attachFile) {
        // Returns null without logging when the file is null or absent. On success, the upload
        // result object is turned into its string form and used as the URL.
        if (attachFile != null && attachFile.exists()) {
            HttpFile imageFile = new HttpFile();
            imageFile.setKey("file");
            imageFile.setFilePath(attachFile.getAbsolutePath());

            HttpStatus ret = DataManager.getInstance().uploadImageSync(imageFile);
            if (ret.success && ret.obj != null) {
                return String.valueOf(ret.obj);
            } else {
                XLog.e(TAG + " 上传邮件文件失败 file=" + attachFile.getName() + " msg=" + ret.msg);
            }
        }

        return null;
    }

    private void workSend() {
        // This check runs after beforeSend, so the uploads have already happened even when the
        // send is cancelled.
        if (TextUtils.isEmpty(toEmail)) {
            XLog.e(TAG + " 收件人邮箱为空，取消发送 subject=" + subject);
            return;
        }

        HttpParams httpParams = HttpUtils.getHttpParams();
        httpParams.put("email", toEmail);
        httpParams.put("subject", subject);
        httpParams.put("content", content);
        httpParams.put("attachmentUrlList", attachmentUrlList);

        HttpStatus ret = HttpUtils.syncWithUri(HttpUri.SEND_MAIL, httpParams);
        if (ret.success) {
            XLog.i(TAG + " 邮件发送成功 email=" + toEmail + " subject=" + subject);
        } else {
            XLog.e(TAG + " 邮件发送失败 email=" + toEmail + " subject=" + subject + " msg=" + (ret.msg));
        }
    }

    public void work() {
        beforeSend();

        workSend();

        afterSend();
    }

    /**
     * Runs after workSend whether the send succeeded, failed or was skipped.
     */
    protected void afterSend() {

    }
}
