/*
 * Lists the user's issues in pages of 20, with pull-to-refresh and load-more. Every request goes
 * through getData, whose callback reads isRefresh and isLoadMore. On refresh it replaces the list
 * and posts the unread total; on load-more it appends the next page. page holds the next page
 * number to request. Tapping a row posts its IssueListBean.DataBean on EventBus, where
 * TwDiaChatFragment loads it, and marks the row read locally. A String event, as posted after a
 * complaint is submitted, triggers the same reload as a pull refresh.
 */
package com.eltator.mobile.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.collection.ArrayMap;

import de.greenrobot.event.EventBus;
import com.eltator.mobile.net.model.IssueListBean;
import com.eltator.mobile.net.model.UnreadNumBean;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.CommService;
import com.eltator.mobile.utils.AppInfoUtils;
import com.eltator.mobile.utils.CommonAdapter;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.utils.ViewHolder;
import com.eltator.mobile.widget.pulltorefresh.PullListView;
import com.eltator.mobile.widget.pulltorefresh.PullOnListViewListener;

import java.util.Map;

public class TwDiaRevertListFragment extends Fragment implements PullOnListViewListener {

    private View rootView;

    private CommonAdapter<IssueListBean.DataBean> cAdapter;

    private PullListView tw_revert_lv;

    /**
     * Next page to request: a refresh asks for 1 and then sets it to 2, and each load-more asks
     * for the current value and then adds one, e.g. refresh loads 1, the next load-more loads 2
     * and leaves it at 3.
     */
    private int page = 1;

    /**
     * Each caller sets one of the two flags before calling getData; onNext clears the flag it
     * acted on.
     */
    private boolean isRefresh = false;

    private boolean isLoadMore = false;


    private void getData() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("page", page);
        params.put("pagesize", 20);
        new CommService<IssueListBean>(getActivity(), IssueListBean.class, params) {
            @Override
            protected void onError(final String message) {
                // Both loading indicators are stopped whatever the flags say; the flags stay set
                // on error, so the next request runs in the same mode.
                super.onError(message);
                tw_revert_lv.stopLoadMore();
                tw_revert_lv.stopRefresh();
                if (isRefresh) {
                    tw_revert_lv.stopLoadMore();
                    tw_revert_lv.stopRefresh();
                }
                if (isLoadMore) {
                    tw_revert_lv.stopLoadMore();
                }
            }

            @Override
            protected void onNext(IssueListBean responseBean) {
                tw_revert_lv.stopLoadMore();
                tw_revert_lv.stopRefresh();
                // Replaces the whole list; the unread total is posted only on refresh, not on
                // load-more.
                if (isRefresh) {
                    page = 2;
                    isRefresh = false;
                    isLoadMore = false;
                    cAdapter.setDatas(responseBean.getData());
                    UnreadNumBean numBean = new UnreadNumBean(Integer.valueOf(responseBean.getTotal()));
                    EventBus.getDefault().post(numBean);
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    // page advances only after a successful load-more, so a failed one asks for
                    // the same page again.
                    page++;
                    cAdapter.addDatas(responseBean.getData());
                }
            }
        }.postIssue(BaseService.ISSUE_LIST);
    }

    private int getId(String name) {
        return AppInfoUtils.getStaticId(getActivity(), name, "id");
    }


    private void initListView() {
        tw_revert_lv = (PullListView) rootView.findViewById(AppInfoUtils.getStaticId(getActivity(), "tw_revert_lv", "id"));
        tw_revert_lv.setOnListViewListener(this);
        cAdapter = new CommonAdapter<IssueListBean.DataBean>(getActivity(), AppInfoUtils.getStaticId(getActivity(), "tw_revert_item", "layout")) {
            @Override
            public void convert(ViewHolder holder, IssueListBean.DataBean item, int position, View convertView) {
                holder.setText(TwDiaRevertListFragment.this.getId("tw_revert_tytle_tv"), item.getType_name() + "  ---  " + item.getDescribe());
                holder.setText(TwDiaRevertListFragment.this.getId("tw_revert_time_tv"), item.getUpdatetime());

                // A user_read of "1" shows the title and time in the normal text color and any
                // other value shows them in red; a null value would throw here.
                if (item.getUser_read().equals("1")) {
                    holder.setTextColorRes(TwDiaRevertListFragment.this.getId("tw_revert_tytle_tv"), UtilCom.getIdByName("color", "tw_dec_text_black"));
                } else {
                    holder.setTextColorRes(TwDiaRevertListFragment.this.getId("tw_revert_tytle_tv"), UtilCom.getIdByName("color", "tw_light_red"));
                }

                if (item.getUser_read().equals("1")) {
                    holder.setTextColorRes(TwDiaRevertListFragment.this.getId("tw_revert_time_tv"), UtilCom.getIdByName("color", "tw_dec_text_black"));
                } else {
                    holder.setTextColorRes(TwDiaRevertListFragment.this.getId("tw_revert_time_tv"), UtilCom.getIdByName("color", "tw_light_red"));
                }

            }
        };

        tw_revert_lv.setAdapter(cAdapter);
        tw_revert_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the data, so position p maps to data index p-1
                // and position 0 is ignored; the size check rejects rows past the data, e.g. with
                // 3 items positions 1 to 3 pass and 4 does not.
                if (!(position < 1)) {
                    if (cAdapter.getDatas() != null && cAdapter.getDatas().size() >= position) {
                        // The item is taken from the list's own adapter at position p, while the
                        // read flag below is set on cAdapter's data index p-1.
                        IssueListBean.DataBean item = (IssueListBean.DataBean) parent.getAdapter().getItem(position);
                        // TwDiaChatFragment.onEventMainThread receives this bean and loads its
                        // thread.
                        EventBus.getDefault().post(item);
                        // Marks the issue read locally without a request, so the row switches from
                        // red to the normal color after notifyDataSetChanged.
                        cAdapter.getDatas().get(position - 1).setUser_read("1");
                        cAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }


    private void initView() {
        initListView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // The first load happens only when the view is first inflated; a reused view keeps its
        // adapter and data.
        if (rootView == null) {
            rootView = inflater.inflate(AppInfoUtils.getStaticId(getActivity(), "tw_fragment_revert_list", "layout"), container, false);
            initView();
            isRefresh = true;
            getData();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any String posted on EventBus lands here and its content is ignored; TwDiaComplaintFragment
     * posts "1" after a successful submit.
     */
    public void onEventMainThread(String message) {
        //获取列表
        isRefresh = true;
        page = 1;
        getData();
    }


    @Override
    public void onLoadMore() {
        isLoadMore = true;
        getData();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        getData();
    }
}
