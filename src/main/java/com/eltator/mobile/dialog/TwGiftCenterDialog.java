/*
 * Gift center with two tabs that share one ListView and adapter: the gift list, where each row has
 * a claim button, and the claim record, which shows each claimed code. Switching tabs clears the
 * rows at once and sends a request. isRecord holds the current tab, so a late reply meant for the
 * other tab is dropped. These replies count as successful when code is 1, unlike the "200" rule in
 * isSuccess, and failures toast the msg field. A claimed code is shown through showNotice.
 */
package com.eltator.mobile.dialog;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包中心: 礼包列表(领取) 与 领取记录, 接口返回 code 1 为成功
 */
public class TwGiftCenterDialog extends BaseDialogFragment implements View.OnClickListener {
	private String TAG = "TwGiftCenterDialog";
	private ImageView tw_sdk_back_iv;
	private TextView tw_gift_list_tv, tw_gift_record_tv, tw_gift_empty_tv;
	private ListView tw_gift_lv;
	private GiftAdapter mAdapter;
	/**
	 * Backing list for GiftAdapter; each element is one raw JSON item from the current tab's
	 * reply.
	 */
	private List<JSONObject> mGiftList = new ArrayList<JSONObject>();
	// 当前是否在领取记录页
	private boolean isRecord = false;

	@Override
	public String getLayoutId() {
		return "tw_gift_center_layout";
	}

	@Override
	public void initView(View view) {
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_gift_list_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_gift_list_tv"));
		tw_gift_record_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_gift_record_tv"));
		tw_gift_empty_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_gift_empty_tv"));
		tw_gift_lv = (ListView) view.findViewById(UtilCom.getIdByName("id", "tw_gift_lv"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_gift_list_tv.setOnClickListener(this);
		tw_gift_record_tv.setOnClickListener(this);
		mAdapter = new GiftAdapter();
		tw_gift_lv.setAdapter(mAdapter);
		// The empty view shows whenever the list has no items, also while a request is pending
		// after a tab switch.
		tw_gift_lv.setEmptyView(tw_gift_empty_tv);
		// The gift list tab is selected and loaded first when the view is built.
		getGiftList();
	}

	@Override
	public void onClick(View v) {
		if (v == tw_sdk_back_iv) {
			dismiss();
		} else if (v == tw_gift_list_tv) {
			getGiftList();
		} else if (v == tw_gift_record_tv) {
			getGiftRecord();
		}
	}

	/**
	 * Clearing here, before the request, keeps the other tab's rows from showing under the new
	 * tab.
	 */
	private void setTab(boolean record) {
		isRecord = record;
		tw_gift_list_tv.setSelected(!record);
		tw_gift_record_tv.setSelected(record);
		mGiftList.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 礼包列表 data:[{type_id, name, content}]
	 */
	private void getGiftList() {
		setTab(false);
		TwHttpRequestCenter.getInstance().doGiftCenter(new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				Log.i(TAG, "gift list: " + result);
				// A list reply that arrives after the user switched to records is ignored; e.g.
				// tapping list and then record quickly fills the view only from the record reply.
				if (!isRecord) {
					showList(result);
				}
			}
		});
	}

	/**
	 * 领取记录 data:[{name, code}]
	 */
	private void getGiftRecord() {
		setTab(true);
		TwHttpRequestCenter.getInstance().dogetGiftRecord(new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				Log.i(TAG, "gift record: " + result);
				if (isRecord) {
					showList(result);
				}
			}
		});
	}

	/**
	 * 领取礼包 data:{code}, 成功后弹出礼包码
	 */
	private void getGift(String typeId) {
		TwHttpRequestCenter.getInstance().dogetGiftItem(typeId, new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				try {
					// Parsed without an empty check; an empty or malformed reply throws
					// JSONException and is only printed.
					JSONObject jb = new JSONObject(result);
					if (jb.optInt("code") == 1) {
						// A code-1 reply must carry a data object; getJSONObject throws when it is
						// missing, and the catch below takes it.
						String giftCode = jb.getJSONObject("data").optString("code");
						TwControlCenter.getInstance().showNotice(mContext,
								mContext.getString(UtilCom.getIdByName("string", "tw_gift_code_title")), giftCode);
					} else {
						ToastUtils.toastShow(mContext, jb.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showList(String result) {
		// Stops when the fragment is no longer added, for example when the dialog was closed
		// before the reply came.
		if (!isAdded()) {
			return;
		}
		// Cleared again so that only this reply's items remain.
		mGiftList.clear();
		try {
			JSONObject jb = new JSONObject(result);
			if (jb.optInt("code") == 1) {
				JSONArray data = jb.optJSONArray("data");
				// A missing or non-array data gives an empty list rather than an error.
				for (int i = 0; data != null && i < data.length(); i++) {
					mGiftList.add(data.getJSONObject(i));
				}
			} else {
				ToastUtils.toastShow(mContext, jb.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This still runs after a parse error, so the adapter is told about the cleared list.
		mAdapter.notifyDataSetChanged();
	}

	class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled through convertView. Texts and button visibility are set on
				// both branches, so a recycled row never keeps the other tab's state.
				convertView = LayoutInflater.from(mContext).inflate(UtilCom.getIdByName("layout", "tw_gift_item"), parent, false);
			}
			final JSONObject item = mGiftList.get(position);
			TextView nameTv = (TextView) convertView.findViewById(UtilCom.getIdByName("id", "tw_gift_name_tv"));
			TextView contentTv = (TextView) convertView.findViewById(UtilCom.getIdByName("id", "tw_gift_content_tv"));
			Button getBtn = (Button) convertView.findViewById(UtilCom.getIdByName("id", "tw_gift_get_btn"));
			nameTv.setText(item.optString("name"));
			if (isRecord) {
				// 记录页显示礼包码, 不可再领取
				contentTv.setText(item.optString("code"));
				getBtn.setVisibility(View.GONE);
			} else {
				contentTv.setText(item.optString("content"));
				getBtn.setVisibility(View.VISIBLE);
				// The listener captures this row's item, so a recycled row claims the current
				// item's type_id.
				getBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getGift(item.optString("type_id"));
					}
				});
			}
			return convertView;
		}
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// For example, a 1080×1920 screen gives a 972×1344 px window.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.7));
	}
}
