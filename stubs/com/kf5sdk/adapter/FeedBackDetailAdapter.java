package com.kf5sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kf5sdk.model.Attachment;
import com.kf5sdk.model.Comment;
import com.kf5sdk.model.MessageStatu;
import com.kf5sdk.utils.ResourceIDFinder;
import com.valvavia.kf5sdk.ImageBrowerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Stands in for the help-desk SDK's reply list: author, time, text, send state and the attached images; a
 * tap on an image opens it in the image viewer.
 */
public class FeedBackDetailAdapter extends ItemAdapter<Comment> {

    public FeedBackDetailAdapter(Context context, List<Comment> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent, ResourceIDFinder.getResLayoutID("kf5_item_comment"));
        Comment comment = getItem(position);
        text(row, ResourceIDFinder.getResIdID("kf5_comment_author"), comment.getAuthor_name());
        text(row, ResourceIDFinder.getResIdID("kf5_comment_time"), comment.getCreated_at());
        text(row, ResourceIDFinder.getResIdID("kf5_comment_content"), comment.getContent());
        text(row, ResourceIDFinder.getResIdID("kf5_comment_state"),
                comment.getMessageStatu() == MessageStatu.SENDING ? "发送中..."
                        : comment.getMessageStatu() == MessageStatu.FAILED ? "发送失败，长按重发" : "");
        LinearLayout images = (LinearLayout) row.findViewById(ResourceIDFinder.getResIdID("kf5_comment_images"));
        images.removeAllViews();
        for (Attachment attachment : comment.getList()) {
            final String url = attachment.getContent_url();
            View item = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_item_imageview"),
                    images, false);
            ImageView image = (ImageView) item.findViewById(ResourceIDFinder.getResIdID("kf5_imageview"));
            ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ImageBrowerActivity.class).putExtra("url", url));
                }
            });
            images.addView(item);
        }
        return row;
    }
}
