/*
 * Lists the player's support issues page by page and opens a conversation on tap. Loaded rows are
 * kept in the shared IssueListBean2 singleton rather than in the dialog. initView empties that
 * list and loads the first page. getIssueList appends each further page and gives the whole list
 * to the adapter, and scrolling to the end while hasMore is true fetches the next page. Tapping an
 * issue marks it read locally and opens the chat with its issue_id and state.
 */
package com.eltator.mobile.dialog.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.net.model.IssueListBean2;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.json.JsonUtility;
import com.eltator.mobile.net.utilss.reflection.ReflectionUtils;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.CommonAdapter;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.utils.ViewHolder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心 在线客服: 玩家的问题列表, 点击进入问题对话, 可新建问题
 */
public class TwKFOnlineCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    ImageView tw_sdk_back_iv;
    private Button tw_new_issue_btn;
    private ListView mListView;
    private CommonAdapter<IssueListBean2.DataBean> issueAdapter;
    /**
     * 每页条数; 已加载条数决定下一页页码
     */
    private int pagesize = 20;
    /**
     * 上一页是满页时才允许滑到底部继续加载
     */
    private boolean hasMore = false;

    @Override
    public String getLayoutId() {
        return "tw_kfonlinecenter_layout";
    }

    @Override
    public void initView(View mContentView) {
        tw_sdk_back_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
        tw_sdk_back_iv.setOnClickListener(this);
        tw_new_issue_btn = (Button) mContentView.findViewById(UtilCom.getIdByName("id", "tw_new_issue_btn"));
        tw_new_issue_btn.setOnClickListener(this);
        mListView = (ListView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_issue_lv"));
        // The empty view shows whenever the adapter has no rows, including before the first page
        // arrives.
        mListView.setEmptyView(mContentView.findViewById(UtilCom.getIdByName("id", "tw_empty_tv")));

        issueAdapter = new CommonAdapter<IssueListBean2.DataBean>(mContext, UtilCom.getIdByName("layout", "tw_revert_item")) {
            @Override
            public void convert(ViewHolder holder, IssueListBean2.DataBean item, int position, View convertView) {
                int titleId = UtilCom.getIdByName("id", "tw_revert_tytle_tv");
                int timeId = UtilCom.getIdByName("id", "tw_revert_time_tv");
                // Title is type name and description joined by "  ---  ", e.g. "Payment  ---  not
                // received".
                holder.setText(titleId, item.getType_name() + "  ---  " + item.getDescribe());
                String time = item.getUpdatetime();
                // State "2" appends the tw_kf_issue_closed text after the update time.
                if ("2".equals(item.getState())) {
                    time = time + "  " + mContext.getString(UtilCom.getIdByName("string", "tw_kf_issue_closed"));
                }
                holder.setText(timeId, time);
                // 未读回复标红
                int color = UtilCom.getIdByName("color", "1".equals(item.getUser_read()) ? "tw_dec_text_black" : "tw_light_red");
                // Both text views get the same colour. Any user_read other than "1", including
                // null, counts as unread.
                holder.setTextColorRes(titleId, color);
                holder.setTextColorRes(timeId, color);
            }
        };
        mListView.setAdapter(issueAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IssueListBean2.DataBean item = issueAdapter.getItem(position);
                // The read flag changes only on the client before the chat opens; the notify call
                // redraws the row without the unread colour.
                item.setUser_read("1");
                issueAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putString("issue_id", item.getIssue_id());
                bundle.putString("state", item.getState());
                TwControlCenter.getInstance().enterKFDiaChatDialog(mContext, bundle);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More rows load only when scrolling stops with the last row visible and the
                // previous page was full. hasMore is reset at the start of each request, so a
                // second idle event cannot start another load while one is pending.
                if (scrollState == SCROLL_STATE_IDLE && hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
                    getIssueList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setCancelable(false);
        // Starts from an empty shared list, so the first call computes page 1 and rows from an
        // earlier opening are dropped.
        IssueListBean2.getInstance().setData(new ArrayList<IssueListBean2.DataBean>());
        getIssueList();
    }

    @Override
    public void onClick(View v) {
        if (v == tw_sdk_back_iv) {
            dismiss();
        } else if (v == tw_new_issue_btn) {
            TwControlCenter.getInstance().enterKFOnlineCICreate(mContext);
        }
    }

    /**
     * 加载下一页问题, 追加到IssueListBean2; 清空IssueListBean2后调用即为刷新(TwControlCenter.enterKFOnlineCenter)
     */
    public void getIssueList() {
        // Cleared before the request, so scroll events do nothing until a full page comes back. A
        // failed or non-200 reply leaves it false.
        hasMore = false;
        // The page is rows held divided by pagesize, plus one: 0 rows gives page 1, 20 gives page
        // 2, 40 gives page 3. A short list such as 25 rows also gives page 2, but hasMore is false
        // then, so scrolling does not ask for it.
        int page = IssueListBean2.getInstance().getData().size() / pagesize + 1;
        TwControlCenter.getInstance().showDialog();
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        httpParamsCommon.addParam("page", page + "");
        httpParamsCommon.addParam("pagesize", pagesize + "");
        TwHttpRequestCenter.getInstance().doHelp(httpParamsCommon, BaseService.ISSUE_LIST, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            if (jsonObject.getInt("code") == 200) {
                                IssueListBean2 issueListBean = (IssueListBean2) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(IssueListBean2.class), result);
                                List<IssueListBean2.DataBean> data = issueListBean.getData();
                                if (data != null) {
                                    IssueListBean2.getInstance().getData().addAll(data);
                                    // A full page of 20 allows another load, and fewer rows mean
                                    // the end was reached. A null data list leaves hasMore false.
                                    hasMore = data.size() >= pagesize;
                                }
                                if (issueAdapter != null) {
                                    // The whole accumulated list goes to the adapter, not just the
                                    // new page.
                                    issueAdapter.setDatas(IssueListBean2.getInstance().getData());
                                }
                            } else {
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
