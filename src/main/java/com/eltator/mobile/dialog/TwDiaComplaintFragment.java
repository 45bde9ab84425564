/*
 * Builds the complaint form: a spinner of issue types fetched from the server, labels for the game
 * name, role and server, a description field and a submit button. onCreateView runs initView to
 * bind views and fill the labels, then initData to request the type list. The spinner's selection
 * index is kept in mPosition and later used to pick the type id from mTypeListBean, so both must
 * come from the same response. Submitting sends the type id and description, toasts the server's
 * message and posts the string "1" on EventBus. TwDiaRevertListFragment handles that string by
 * reloading its first page.
 */
package com.eltator.mobile.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.dialog.adapter.TwSpinnerAdapter;
import de.greenrobot.event.EventBus;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.BaseData;
import com.eltator.mobile.net.model.TypeListBean;
import com.eltator.mobile.net.model.UnreadNumBean;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.CommService;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.AppInfoUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我要申诉 --- 游戏申诉
 */
public class TwDiaComplaintFragment extends Fragment implements View.OnClickListener {

    private View rootView;


    /**
     * 声明控件变量
     **/
    private Spinner bugSpinner;
    private TextView tw_game_name_tv;
    private TextView tw_game_role_tv;
    private TextView tw_game_service_tv;
    private EditText tw_input_text_et;
    private Button tw_submit_photo_btn;
    private Button tw_submit_btn;


    /**
     * Last type-list response; spinner labels are taken from its data in order, so spinner
     * position i is data index i.
     */
    private TypeListBean mTypeListBean;

    /**
     * -1 means no type has been chosen yet; onClick refuses to submit while it stays -1.
     */
    private int mPosition = -1;

    private int getId(String name) {
        return AppInfoUtils.getStaticId(getActivity(), name, "id");
    }

    private void initData() {
        initSp();
    }


    private void initSp() {

        Map<String, Object> params = new ArrayMap<>();
        // Sent without extra parameters; the response both fills the spinner and carries the
        // unread count posted below.
        new CommService<TypeListBean>(getActivity(), TypeListBean.class, params) {
            @Override
            protected void onNext(TypeListBean responseBean) {
                mTypeListBean = responseBean;
                Log.i(responseBean.toString());
                // Copies each type's name in server order, e.g. data [A, B, C] gives spinner
                // entries A, B and C at positions 0, 1 and 2.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < responseBean.getData().size(); i++) {
                    list.add(responseBean.getData().get(i).getName());
                }
                String[] strype = list.toArray(new String[responseBean.getData().size()]);//将list集合转换为数组
                TwSpinnerAdapter adapter = new TwSpinnerAdapter(TwDiaComplaintFragment.this.getActivity(), android.R.layout.simple_spinner_item, strype);
                //将适配器添加到下拉列表上
                bugSpinner.setAdapter(adapter);
                UnreadNumBean numBean = new UnreadNumBean(responseBean.getUnread_num());
                EventBus.getDefault().post(numBean);
            }
        }.postIssue(BaseService.ISSUE_TYPE_LIST);

        // Only records the index; the type id is looked up from mTypeListBean at submit time.
        bugSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds every form view, not only the spinner; it must run before initView fills the labels
     * and before initSp sets the spinner listener.
     */
    private void initSpnner() {
        bugSpinner = (Spinner) rootView.findViewById(getId("tw_sp_choose"));
        /**
         *实例化控件
         */
        tw_game_name_tv = (TextView) rootView.findViewById(getId("tw_game_name_tv"));
        tw_game_role_tv = (TextView) rootView.findViewById(getId("tw_game_role_tv"));
        tw_game_service_tv = (TextView) rootView.findViewById(getId("tw_game_service_tv"));
        tw_input_text_et = (EditText) rootView.findViewById(getId("tw_input_text_et"));
        tw_submit_photo_btn = (Button) rootView.findViewById(getId("tw_submit_photo_btn"));
        tw_submit_btn = (Button) rootView.findViewById(getId("tw_submit_btn"));

        tw_submit_btn.setOnClickListener(this);

    }


    private void initView() {
        /**
         * 下来列表
         */
        initSpnner();

        /**
         *游戏名称
         */
        tw_game_name_tv.setText(AppInfoUtils.getAppName(getActivity()));
        /**
         *游戏角色名称
         */
        if (TwPlatform.getInstance().mExtraData == null || TwPlatform.getInstance().mExtraData.getRoleName() == null) {
            String noRole = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_role_name_nil"));
            tw_game_role_tv.setText(TwSPUtils.get(getActivity(), "roleName", noRole).toString());
        } else {
            tw_game_role_tv.setText(TwPlatform.getInstance().mExtraData.getRoleName());
        }

        /**
         * 游戏服名称
         */
        if (TwPlatform.getInstance().mExtraData == null || TwPlatform.getInstance().mExtraData.getServerName() == null) {
            String noServer = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_noserver"));
            tw_game_service_tv.setText(TwSPUtils.get(getActivity(), "serverName", noServer).toString());
        } else {
            tw_game_service_tv.setText(TwPlatform.getInstance().mExtraData.getServerName());
        }
    }


    /**
     * Public so a host can clear the description; the null check covers calls made before the view
     * has been bound.
     */
    public void cleanInputEt() {
        if (tw_input_text_et != null) {
            tw_input_text_et.setText("");
        }
    }


    @Override
    public void onClick(View v) {
        if (v == tw_submit_btn) {
            // The type is checked before the description, so a fully empty form reports the
            // missing type first.
            if (mPosition == -1) {
                String chooseType = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_choosewentitype"));
                ToastUtils.toastShow(getActivity(), chooseType);
                return;
            }
            if (TextUtils.isEmpty(tw_input_text_et.getText())) {
                String disBug = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_disbug"));
                ToastUtils.toastShow(getActivity(), disBug);
                return;
            }
            Map<String, Object> params = new ArrayMap<>();
            // mPosition indexes the list that filled the spinner; this assumes mTypeListBean
            // still holds that same response.
            params.put("type_id", mTypeListBean.getData().get(mPosition).getType_id());
            params.put("describe", tw_input_text_et.getText().toString());
            // On success the description field is left as it is; cleanInputEt clears it when
            // called.
            new CommService<BaseData>(getActivity(), BaseData.class, true, params) {
                @Override
                protected void onNext(BaseData baseData) {
                    ToastUtils.toastShow(TwDiaComplaintFragment.this.getActivity(), baseData.getMsg());
                    // The String "1" reaches TwDiaRevertListFragment.onEventMainThread(String),
                    // which resets to page 1 and reloads, so the new complaint appears in that
                    // list.
                    EventBus.getDefault().post("1");
                }
            }.postIssue(BaseService.ISSUE_ADD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, but initView and initData still run on each call, so every new
        // view fetches the type list again and refills the labels while mPosition keeps its old
        // value.
        if (rootView == null) {
            rootView = inflater.inflate(UtilCom.getIdByName("layout", "tw_fragment_complaint"), container, false);
        }
        initView();
        initData();
        return rootView;
    }

}
