/*
 * Shows the responses of an older issue without any input or request of its own. It inflates a
 * list, and when an OldIssueListBean.DataBean is posted on EventBus it sorts that bean's responses
 * by time and hands them to the adapter. Events are received only between onCreateView and
 * onDestroyView.
 */
package com.eltator.mobile.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltator.mobile.dialog.adapter.TwDiaRecordChatAdapter;
import de.greenrobot.event.EventBus;
import com.eltator.mobile.net.model.OldIssueListBean;
import com.eltator.mobile.utils.AppInfoUtils;

import java.util.Collections;
import java.util.Comparator;

public class TwDiaRecordChatFragment extends Fragment {

    private View rootView;

    private TwDiaRecordChatAdapter twDiaChatAdapter;

    private ListView listView;


    private int getId(String name) {
        return AppInfoUtils.getStaticId(getActivity(), name, "id");
    }

    /**
     * Runs on each onCreateView, so the adapter is replaced even when rootView is reused.
     */
    private void initView() {
        listView = (ListView) rootView.findViewById(getId("tw_recort_chat_lv"));
        twDiaChatAdapter = new TwDiaRecordChatAdapter(getActivity());
        listView.setAdapter(twDiaChatAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        if (rootView == null) {
            rootView = inflater.inflate(AppInfoUtils.getStaticId(getActivity(), "tw_dia_record_chat_fragment", "layout"), container, false);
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
     * Sorts bean.getResponse() in place, oldest first, so the poster's list is reordered too; each
     * addtime must parse as a long.
     */
    public void onEventMainThread(OldIssueListBean.DataBean bean) {

        //对数据进行排序
        Collections.sort(bean.getResponse(), new Comparator<OldIssueListBean.DataBean.ResponseBean>() {
            @Override
            public int compare(OldIssueListBean.DataBean.ResponseBean o1, OldIssueListBean.DataBean.ResponseBean o2) {
                return Long.valueOf(o1.getAddtime()).compareTo(Long.valueOf(o2.getAddtime()));
            }
        });
        twDiaChatAdapter.setData(bean.getResponse());
    }

}
