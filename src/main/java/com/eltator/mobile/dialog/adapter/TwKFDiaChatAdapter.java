/*
 * Renders a support issue's conversation as a list. Each row is bound through
 * TwDiaChatAdapter.bindRow, with the side chosen from from_type, and then gets an optional picture
 * and, on the last row, a rating link. setData replaces the held list and redraws. A picture comes
 * either from an in-memory Bitmap or from a server URL that is downloaded into the row. Tapping
 * either kind opens a full-screen viewer through TwControlCenter, which receives the bitmap or the
 * URL in a Bundle.
 */
package com.eltator.mobile.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.net.model.IssueResponseBean2;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心 问题回复对话列表.
 * 玩家自己的消息靠右(本地刚发送的消息没有from_type, 也算玩家的), 客服回复靠左;
 * 点击图片查看大图; 最后一条是客服回复时显示评分入口.
 */
public class TwKFDiaChatAdapter extends BaseAdapter {

    private Context mContext;

    private List<IssueResponseBean2.DataBean> mList = new ArrayList<>();

    public TwKFDiaChatAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<IssueResponseBean2.DataBean> list) {
        // A null list is replaced by an empty one, so getCount and getView never see null. The
        // caller's list is kept by reference, so later changes to it show after the next redraw.
        mList = list != null ? list : new ArrayList<IssueResponseBean2.DataBean>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates or reuses the tw_chat_item layout through ViewHolder, looking the layout id up
        // by name at runtime.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, UtilCom.getIdByName("layout", "tw_chat_item"));
        final IssueResponseBean2.DataBean item = mList.get(position);
        // An empty or null from_type (a message added locally before the server returns it) or "1"
        // counts as the player. Any other value is drawn as a support reply.
        boolean isUser = TextUtils.isEmpty(item.getFrom_type()) || "1".equals(item.getFrom_type());
        TwDiaChatAdapter.bindRow(holder, isUser, item.getContent(), item.getAddtime());

        ImageView imageView = holder.getView(UtilCom.getIdByName("id", "tw_chat_image_iv"));
        final Bitmap bitmap = item.getBitmap();
        final String image = item.getImage();
        // A local bitmap wins over a URL when both are set.
        if (bitmap != null) {
            // 本地刚上传的图片
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(null);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The Bitmap itself travels in the Bundle as a Parcelable, for the bitmap
                    // viewer.
                    bundle.putParcelable("bitmap", bitmap);
                    TwControlCenter.getInstance().enterKFShowBitMapDialog(mContext, bundle);
                }
            });
        } else if (!TextUtils.isEmpty(image)) {
            // 服务器上的图片
            imageView.setVisibility(View.VISIBLE);
            // A placeholder drawable stays visible until the download fills the view.
            imageView.setImageResource(UtilCom.getIdByName(mContext, "drawable", "tw_photoaccount"));
            // The cache file name is built from the URL's hash, so one URL always maps to one
            // tw_kf_*.jpg name. TwKFShowImageDialog builds the name the same way.
            ImageUtils.downLoadAndSetBitmap(0, imageView, parent, "tw_kf_" + Math.abs(image.hashCode()) + ".jpg", image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", image);
                    TwControlCenter.getInstance().enterKFShowImageDialog(mContext, bundle);
                }
            });
        }

        // The rating link appears only when the final message is a support reply, meaning the
        // player has not answered since. It passes that row's issue_id.
        if (!isUser && position == mList.size() - 1) {
            View pingfen = holder.getView(UtilCom.getIdByName("id", "tw_chat_pingfen_tv"));
            pingfen.setVisibility(View.VISIBLE);
            pingfen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("issue_id", item.getIssue_id());
                    TwControlCenter.getInstance().enterKFPingFenDialog(mContext, bundle);
                }
            });
        }
        return holder.getConvertView();
    }
}
