/*
 * Lists the messages of one support issue as chat rows. setData replaces the list and the player's
 * avatar URL, then refreshes the list. getView inflates or reuses a row through ViewHolder, lets
 * bindRow reset and fill the shared parts, and then shows the avatar on the player's own rows.
 * bindRow and getShowTime are package-level helpers so other adapters in this package build rows
 * the same way.
 */
package com.eltator.mobile.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltator.mobile.net.model.IssueResponseBean;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 问题对话列表: from_type "1" 为玩家自己(靠右, 带头像), 其余为客服(靠左)
 */
public class TwDiaChatAdapter extends BaseAdapter {

    private Context mContext;

    private List<IssueResponseBean.DataBean> mList = new ArrayList<>();

    private String mUserHead;

    public TwDiaChatAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<IssueResponseBean.DataBean> list, String userHead) {
        // A null list becomes an empty one so getCount never fails; a non-null list is kept as
        // given, not copied.
        mList = list != null ? list : new ArrayList<IssueResponseBean.DataBean>();
        mUserHead = userHead;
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
        // Positions serve as ids, so an id is stable only until setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, UtilCom.getIdByName("layout", "tw_chat_item"));
        IssueResponseBean.DataBean item = mList.get(position);
        // Only from_type "1" counts as the player; any other value, including null, is shown as
        // support.
        boolean isUser = "1".equals(item.getFrom_type());
        bindRow(holder, isUser, item.getContent(), item.getAddtime());
        ImageView head = holder.getView(UtilCom.getIdByName("id", "tw_chat_head_iv"));
        // bindRow has just hidden the avatar, so a recycled row that held a player message never
        // keeps an old avatar. The avatar is shown again only for a player row with a non-empty
        // avatar URL.
        if (isUser && !TextUtils.isEmpty(mUserHead)) {
            head.setVisibility(View.VISIBLE);
            // The file name is built from the URL's hash, so the same URL always gives the same
            // name.
            ImageUtils.downLoadAndSetBitmap(0, head, parent, "tw_head_" + Math.abs(mUserHead.hashCode()) + ".jpg", mUserHead);
        }
        return holder.getConvertView();
    }

    /**
     * 填充一行对话的公共部分(三个对话适配器共用), 头像、图片和评分入口默认隐藏
     */
    static void bindRow(ViewHolder holder, boolean isUser, String content, String addtime) {
        LinearLayout layout = holder.getView(UtilCom.getIdByName("id", "tw_chat_item_layout"));
        // Player rows align to the end and support rows to the start, and the bubble color follows
        // the same choice.
        layout.setGravity(isUser ? Gravity.END : Gravity.START);
        holder.setText(UtilCom.getIdByName("id", "tw_chat_time_tv"), getShowTime(addtime));
        View contentView = holder.getView(UtilCom.getIdByName("id", "tw_chat_content_tv"));
        holder.setText(UtilCom.getIdByName("id", "tw_chat_content_tv"), content == null ? "" : content);
        // 只有图片的消息不显示空气泡
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        contentView.setBackgroundResource(UtilCom.getIdByName("color", isUser ? "tw_kf_user_bubble" : "tw_kf_service_bubble"));
        // These views are hidden on every bind because rows are recycled; a caller that needs one
        // must show it after calling bindRow.
        holder.getView(UtilCom.getIdByName("id", "tw_chat_head_iv")).setVisibility(View.GONE);
        holder.getView(UtilCom.getIdByName("id", "tw_chat_image_iv")).setVisibility(View.GONE);
        holder.getView(UtilCom.getIdByName("id", "tw_chat_pingfen_tv")).setVisibility(View.GONE);
    }

    /**
     * addtime 为数字时间戳(秒或毫秒), 转成可读时间; 其它内容原样显示
     */
    static String getShowTime(String addtime) {
        if (TextUtils.isEmpty(addtime)) {
            return "";
        }
        try {
            // The threshold 100000000000 separates seconds from milliseconds: "1700000000" is
            // below it and becomes 1700000000000 ms, while a 13-digit value is used as is.
            // Formatting uses the device's default locale and time zone.
            long time = Long.parseLong(addtime);
            if (time < 100000000000L) {
                time = time * 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as a time that is already formatted, is
            // returned unchanged.
            return addtime;
        }
    }
}
