/*
 * Collects up to six image attachments for a feedback message and submits them as a help-desk
 * ticket through the kf5 SDK. The host screen implements Callback and must forward its activity
 * results to handleActivityResult, which turns picked or captured images into files and
 * thumbnails. submit uploads the images one at a time, collecting each upload token, and creates
 * the ticket after the last one. Any failure along the chain ends in fail.
 */
package com.altatro.ting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altatro.ting.R;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.utils.ByteArrayUtil;
import com.kf5sdk.utils.FileSizeUtil;
import com.kf5sdk.utils.Utils;
import com.kf5sdk.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 意见反馈：选择图片，并把反馈连同图片作为帮助中心的工单提交
 */
public class FeedbackHelper {
    private static final int MAX_IMAGES = 6;
    /**
     * 2097152 is 2 × 1024 × 1024, the 2 MB limit used by addImage.
     */
    private static final int MAX_IMAGE_SIZE = 2097152;

    /**
     * Implemented by the host screen; each view change made after a network reply goes through
     * runOnUi, so the thread a kf5 callback arrives on does not matter.
     */
    public interface Callback {
        void setSubmitEnabled(boolean enabled);

        void removeImage(View view);

        EditText getEditText();

        void addImage(View view, ViewGroup.LayoutParams params);

        Context getContext();

        void showToast(String message);

        void showProgress(String message);

        void hideProgress();

        void hideProgressAndFinish();

        void runOnUi(Runnable runnable);
    }

    private final Callback callback;
    /**
     * The attached files in send order; upload indexes into it, and a thumbnail tap removes its
     * file.
     */
    private final List<File> images = new ArrayList<File>();
    /**
     * The camera's target file, set when the camera is chosen and read back when request 200
     * returns.
     */
    private File picFile;

    public FeedbackHelper(Callback callback) {
        this.callback = callback;
    }

    /** Offers the camera or the gallery (requests 200 and 100). */
    public void pickImage() {
        if (images.size() >= MAX_IMAGES) {
            callback.showToast("图片不能超过" + MAX_IMAGES + "张");
            return;
        }
        final Activity activity = (Activity) callback.getContext();
        new ActionSheetDialog(activity).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // A random UUID name gives each shot its own file in the external
                                // storage root.
                                picFile = new File(Environment.getExternalStorageDirectory(),
                                        UUID.randomUUID() + ".jpg");
                                Utils.capturePicture(activity, picFile);
                            }
                        })
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Asks the gallery for at most the free slots: with 4 images
                                // attached, it allows 2.
                                Utils.choiceImage(activity, MAX_IMAGES - images.size());
                            }
                        }).show();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled or failed camera shot removes its target file, so nothing is left in
            // external storage.
            if (requestCode == 200 && picFile != null) {
                picFile.delete();
            }
            return;
        }
        // data may be null, so the list is read only when it exists; only request 100 uses it,
        // while 200 takes picFile instead.
        List<String> picked = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == 100 && picked != null) {
            for (String path : picked) {
                addImage(path);
            }
        } else if (requestCode == 200 && picFile != null) {
            addImage(picFile.getAbsolutePath());
        }
    }

    /** Images of 2 MB or more are sent shrunk. */
    private void addImage(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        // Files under the limit are used as they are; larger ones are replaced by the file
        // ByteArrayUtil.needFile returns.
        final File file = FileSizeUtil.getFileOrFilesSize(path, 1) < MAX_IMAGE_SIZE
                ? new File(path) : ByteArrayUtil.needFile(path);
        // A null or missing file is dropped without adding a thumbnail.
        if (file == null || !file.exists()) {
            return;
        }
        images.add(file);
        final View item = LayoutInflater.from(callback.getContext()).inflate(R.layout.kf5_item_imageview, null, false);
        ImageView imageView = (ImageView) item.findViewById(R.id.kf5_imageview);
        ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the file here keeps images in step with the thumbnails, so a deleted
                // image is not uploaded.
                images.remove(file);
                callback.removeImage(item);
            }
        });
        callback.addImage(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uploads the images one by one, then opens a ticket with the text, the upload tokens and the
     * system info. The submit button stays disabled until it fails or the screen closes.
     */
    public void submit(boolean wantToListen, final String content) {
        callback.setSubmitEnabled(false);
        callback.showProgress("正在提交...");
        // The chain starts at index 0 with an empty token array that each upload appends to.
        upload(0, new JSONArray(), wantToListen, content);
    }

    private void upload(final int index, final JSONArray tokens, final boolean wantToListen, final String content) {
        final Context context = callback.getContext();
        // Reached after the last upload, or at once when no images are attached, so the ticket
        // carries every gathered token.
        if (index == images.size()) {
            createTicket(tokens, wantToListen, content);
            return;
        }
        HttpRequestManager.getInstance(context).uploadAttachment(context, images.get(index), new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without "error" counts as failed, since the default is 1; only 0
                    // passes.
                    if (json.optInt("error", 1) != 0) {
                        fail(json.optString("message"));
                        return;
                    }
                    // The token of the first "datas" entry is kept, and a missing key throws and
                    // ends the chain through fail. Each next upload starts only from this success,
                    // which keeps the tokens in the order of images.
                    tokens.put(json.getJSONArray("datas").getJSONObject(0).getString("token"));
                    upload(index + 1, tokens, wantToListen, content);
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {
                fail(reason);
            }
        });
    }

    private void createTicket(JSONArray tokens, boolean wantToListen, String content) {
        final Context context = callback.getContext();
        Map<String, String> params = new HashMap<String, String>();
        // The title is the first line of the trimmed text, cut to 30 characters, after a prefix
        // chosen by wantToListen: "  Crash\nmore" gives the prefix plus "Crash". Empty text gives
        // an empty first line, not an error.
        String firstLine = content.trim().split("\n")[0];
        params.put("title", (wantToListen ? "我想听：" : "意见反馈：")
                + (firstLine.length() > 30 ? firstLine.substring(0, 30) : firstLine));
        params.put("content", content);
        params.put("uploads", tokens.toString());
        try {
            // The system info goes in a custom field as a one-element JSON array of name and
            // value; JSONObject.put declares a checked exception, hence the catch.
            params.put("custom_fields", new JSONArray().put(new JSONObject()
                    .put("name", "软件环境").put("value", AppUtils.getSystemInfo())).toString());
        } catch (Exception e) {
            fail(e.getMessage());
            return;
        }
        HttpRequestManager.getInstance(context).sendCreateTicketRequest(context, params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    fail(e.getMessage());
                    return;
                }
                // A "request" key in the reply marks the ticket as created; any other reply is a
                // failure carrying the server's message.
                if (json.has("request")) {
                    callback.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.getEditText().setText("");
                            callback.hideProgressAndFinish();
                        }
                    });
                } else {
                    fail(json.optString("message"));
                }
            }

            @Override
            public void onFailure(String reason) {
                fail(reason);
            }
        });
    }

    private void fail(final String reason) {
        // Posted to the UI thread because it may be called from a kf5 callback; re-enabling submit
        // lets the user retry the whole chain from the first image.
        callback.runOnUi(new Runnable() {
            @Override
            public void run() {
                callback.hideProgress();
                callback.showToast("提交失败：" + reason);
                callback.setSubmitEnabled(true);
            }
        });
    }
}
