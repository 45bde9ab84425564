/*
 * Lists the replies to a past support issue, using the same row layout and bindRow helper as the
 * live chat adapter. Each row shows only the time, the text and which side it sits on. The avatar,
 * image and rating views stay hidden because bindRow hides them and nothing here shows them again.
 */
package com.eltator.mobile.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltator.mobile.net.model.OldIssueListBean;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史问题的回复记录, 只读
 */
public class TwDiaRecordChatAdapter extends BaseAdapter {

    private Context mContext;

    private List<OldIssueListBean.DataBean.ResponseBean> mList = new ArrayList<>();

    public TwDiaRecordChatAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<OldIssueListBean.DataBean.ResponseBean> list) {
        // A null list is replaced with an empty one; otherwise the given list itself is kept, so
        // later changes to it show after the next notifyDataSetChanged.
        mList = list != null ? list : new ArrayList<OldIssueListBean.DataBean.ResponseBean>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, UtilCom.getIdByName("layout", "tw_chat_item"));
        OldIssueListBean.DataBean.ResponseBean item = mList.get(position);
        // from_type "1" marks the player's own reply, which is placed on the end side; every other
        // value goes to the start side.
        TwDiaChatAdapter.bindRow(holder, "1".equals(item.getFrom_type()), item.getContent(), item.getAddtime());
        return holder.getConvertView();
    }
}
