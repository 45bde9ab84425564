/*
 * Shows the message thread of one support issue and lets the user reply to it. A selected issue
 * arrives over EventBus in onEventMainThread. That method stores it in event, fetches its
 * responses into mIssueResponseBean, sorts them by time and fills the list. onClick then posts a
 * reply for that same issue and appends a local copy to mIssueResponseBean's data. Both paths post
 * an UnreadNumBean built from the server's total. The fragment is on the bus only from
 * onCreateView until onDestroyView, so issues posted while its view is gone are not received.
 */
package com.eltator.mobile.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.eltator.mobile.dialog.adapter.TwDiaChatAdapter;
import de.greenrobot.event.EventBus;
import com.eltator.mobile.net.model.IssueListBean;
import com.eltator.mobile.net.model.IssueResponseBean;
import com.eltator.mobile.net.model.UnreadNumBean;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.CommService;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.AppInfoUtils;
import com.eltator.mobile.utils.DateUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class TwDiaChatFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private TwDiaChatAdapter twDiaChatAdapter;

    private ListView listView;

    private EditText tw_input_content_ev;

    private TextView tw_send_content_tv;

    private IssueListBean.DataBean event;

    private IssueResponseBean mIssueResponseBean;


    /**
     * Resolves a view id from its resource name at run time instead of through a generated R
     * constant.
     */
    private int getId(String name) {
        return AppInfoUtils.getStaticId(getActivity(), name, "id");
    }

    /**
     * Runs on every onCreateView, even when rootView is reused, so a reused view gets a new
     * adapter instance each time.
     */
    private void initView() {
        listView = (ListView) rootView.findViewById(getId("tw_chat_lv"));
        twDiaChatAdapter = new TwDiaChatAdapter(getActivity());
        listView.setAdapter(twDiaChatAdapter);

        tw_input_content_ev = (EditText) rootView.findViewById(getId("tw_input_content_ev"));
        tw_send_content_tv = (TextView) rootView.findViewById(getId("tw_send_content_tv"));

        tw_send_content_tv.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Relies on event and mIssueResponseBean having been set by an earlier onEventMainThread;
        // the send button is the only view wired to this listener.
        if (v == tw_send_content_tv) {
            // Blank input shows a localized toast and nothing is sent.
            if (TextUtils.isEmpty(tw_input_content_ev.getText())) {
                String noContent = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_contentnokong"));
                ToastUtils.toastShow(getActivity(), noContent);
                return;
            }
            Map<String, Object> params = new ArrayMap<>();
            params.put("issue_id", event.getIssue_id());
            params.put("content", tw_input_content_ev.getText().toString());
            new CommService<IssueResponseBean>(getActivity(), IssueResponseBean.class, true, params) {
                @Override
                protected void onNext(IssueResponseBean responseBean) {
                    //更新是否有新未读消息
                    UnreadNumBean numBean = new UnreadNumBean(Integer.valueOf(responseBean.getTotal()));
                    EventBus.getDefault().post(numBean);
                    // The reply is added to the shown list locally instead of refetching the
                    // thread; it carries the current time from DateUtils and a from_type of "1".
                    IssueResponseBean.DataBean bean = new IssueResponseBean.DataBean();
                    bean.setAddtime(DateUtils.getTime());
                    // The text is read from the field again when the server answers, so it must be
                    // taken before the field is cleared just below.
                    bean.setContent(tw_input_content_ev.getText().toString());
                    bean.setFrom_type("1");
                    tw_input_content_ev.setText("");
                    mIssueResponseBean.getData().add(bean);

                    // Re-sorts the whole list so the new entry sits by its addtime rather than
                    // simply at the end; every addtime must parse as a long, or the comparator
                    // throws NumberFormatException.
                    Collections.sort(mIssueResponseBean.getData(), new Comparator<IssueResponseBean.DataBean>() {
                        @Override
                        public int compare(IssueResponseBean.DataBean o1, IssueResponseBean.DataBean o2) {
                            return Long.valueOf(o1.getAddtime()).compareTo(Long.valueOf(o2.getAddtime()));
                        }
                    });
                    twDiaChatAdapter.setData(mIssueResponseBean.getData(), responseBean.getUser_head());
                    // After the ascending sort the newest message is last, so this scrolls to it.
                    listView.setSelection(twDiaChatAdapter.getCount() - 1);
                }
            }.postIssue(BaseService.ISSUE_RESPONSE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        // The view is inflated only the first time and reused when the fragment's view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(AppInfoUtils.getStaticId(getActivity(), "tw_dia_chat_fragment", "layout"), container, false);
        }
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread when an IssueListBean.DataBean is posted, as
     * TwDiaRevertListFragment does when a row is tapped.
     */
    public void onEventMainThread(IssueListBean.DataBean bean) {
        this.event = bean;
        //获取列表
        Map<String, Object> params = new ArrayMap<>();
        params.put("issue_id", bean.getIssue_id());
        params.put("pagesize", 0);
        new CommService<IssueResponseBean>(getActivity(), IssueResponseBean.class, true, params) {
            @Override
            protected void onNext(IssueResponseBean responseBean) {
                // Kept so that onClick can append replies to the same list the adapter shows.
                mIssueResponseBean = responseBean;


                //对数据进行排序
                Collections.sort(responseBean.getData(), new Comparator<IssueResponseBean.DataBean>() {
                    @Override
                    public int compare(IssueResponseBean.DataBean o1, IssueResponseBean.DataBean o2) {
                        return Long.valueOf(o1.getAddtime()).compareTo(Long.valueOf(o2.getAddtime()));
                    }
                });
                twDiaChatAdapter.setData(responseBean.getData(), mIssueResponseBean.getUser_head());
                listView.setSelection(twDiaChatAdapter.getCount() - 1);
                // The unread count is posted only after the list has been filled and scrolled.
                UnreadNumBean numBean = new UnreadNumBean(Integer.valueOf(responseBean.getTotal()));
                EventBus.getDefault().post(numBean);
            }
        }.postIssue(BaseService.ISSUE_RESPONSE);
    }
}
