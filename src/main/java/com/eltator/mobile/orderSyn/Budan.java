/*
 * Keeps a per-user list of pending purchase orders in shared storage and replays them to the
 * payment server one at a time. startSynOrder sends the order at curBudanindex through an
 * OrderTask. The server callback removes the order on code 200 and calls startTimerTask, which
 * after five seconds advances the index on any other code and calls startSynOrder(2). The chain
 * repeats until the index reaches the list size. The list field, the static index and
 * tempResoltOrder are shared between these steps.
 */
package com.eltator.mobile.orderSyn;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.PayService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Budan{

	public static String TAG="budan";
	/**
	 * Position of the next order to send; only failures advance it, because a success removes the
	 * entry and shifts the next one into this slot.
	 */
	public static int curBudanindex = 0;
	private static Budan mInstance;  
	public  List<ResultOrder> list;
	public  Budan(){
		bstart = false;
	}
	private boolean bstart = false;
	  public static Budan getInstance(){   
          if(mInstance==null){
              mInstance = new Budan();
              mInstance.getList();
          }
          return mInstance;  
      } 
	  public void addListOrder(ResultOrder ordr){
		  // Reloads first so the new order is appended to the stored list; if nothing is stored
		  // yet (null), the order is neither added nor saved.
		  getList();
		  if(null != list){
			  list.add(ordr);
			  saveList();
		  }
	  }
	  private ResultOrder tempResoltOrder;
	  public List<ResultOrder> getList() {
		  // Replaces the field with the stored copy on every call, keyed by the current uid, so
		  // unsaved in-memory changes are discarded and each user id has its own list.
		  list =(List<ResultOrder>) ImageUtils.getStringKeyForList(UtilCom.getInfo().getCtx(), "eltator_synorder"+TwUserInfo.getInstance().getUid());
		  if(null != list){
			  Log.i(TAG,"  listsize="+list.size()+"");
			  for(int i = 0;i < list.size();i++){
				  Log.i(TAG,"  order="+list.get(i).getOrder()+"data="+list.get(i).getSignedData());
			  }
		  }else{
			  Log.i(TAG,"  listsize=  null");
		  }
		return list;
	}
	public void removeListOrder(ResultOrder ordr) {
		if(null != list && list.size() > 0){
			// Removal matches by equals, which ResultOrder does not override, so only the same
			// instance taken from this list is removed.
			list.remove(ordr);
			saveList();
		}
	}
	public void saveList(){
		
		ImageUtils.setSharePreferencesList(UtilCom.getInfo().getCtx(), "eltator_synorder"+TwUserInfo.getInstance().getUid(), list);
		
	}
	/**
	 * Type 1 proceeds only while bstart is false; type 2, used by the timer, always proceeds, and
	 * either path sets bstart.
	 */
	public void startSynOrder(int postType){  //type 1开始  2 结果
		UtilCom.tptwLog("  startSynOrder=  type="+postType+" bstart="+bstart);
		if(postType == 1){
			if(!bstart){
				UtilCom.tptwLog("  startSynOrder=  进来了  curBudanindex=" + Budan.curBudanindex);
				bstart = true;
				if(null != getList() && getList().size() > Budan.curBudanindex){
					
					// Example: list [A, B, C] at index 0 sends A. If A returns 200 it is removed,
					// the list becomes [B, C], and index 0 now points at B; otherwise the index
					// becomes 1, also B. Once the index equals the size, nothing is sent.
					tempResoltOrder = list.get(Budan.curBudanindex);
					Log.i(TAG,tempResoltOrder.getOrder()+"  size="+list.size()+"");
					   new OrderTask(UtilCom.getInfo().getActivity(),tempResoltOrder.getOrder(),tempResoltOrder.getSignedData(),tempResoltOrder.getSignature()).execute();
				}
			}
		}else{
			UtilCom.tptwLog("  startSynOrder=  进来了  curBudanindex=" + Budan.curBudanindex);
			bstart = true;
			if(null != getList() && getList().size() > Budan.curBudanindex){
				
				tempResoltOrder = list.get(Budan.curBudanindex);
				Log.i(TAG,tempResoltOrder.getOrder()+"  size="+list.size()+"");
				   new OrderTask(UtilCom.getInfo().getActivity(),tempResoltOrder.getOrder(),tempResoltOrder.getSignedData(),tempResoltOrder.getSignature()).execute();
			}
		}
	}
	  public static void startTimerTask(final String result){
			 
	        TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Any result other than "200" skips the current order by advancing the index.
					if(!"200".equals(result)){
						Budan.curBudanindex++;
					}
					Budan.getInstance().startSynOrder(2);
				}
			};
			Timer timer = new Timer();
			// Each call creates a new Timer, so the retry runs on that timer's thread, not the
			// main thread.
			timer.schedule(task, 5000);    
			 
		}
	  
	  
	  static class OrderTask extends AsyncTask<String, Void, String>{
		  private Context context;
		  private String order;
		  private String signedData;
		  private String signature;
		  private String url = BaseService.GOOGLE_PAY_URL;
		  public OrderTask(Context context, String order, String  signedData,String signature){
			  this.order = order;
			  this.signedData =signedData;
			  this.signature = signature;
			  this.context = context;
		  }
	@Override
	protected String doInBackground(String... params ) {
		android.util.Log.i(TAG,"yanzhegn pay end,change paystute to end");
		// The real outcome arrives through the callback below; this return value stays "-1" and
		// onPostExecute does nothing with it.
		String result = "-1";
		try{
			PayService.getInstance().getGoogleResult(TwBaseInfo.gAppId, 
					TwBaseInfo.gAppKey,order, signedData,signature,url,new HttpRequestCallBack() {
						@Override
						public void httpRequestCallBackListener(final String reponse) {
							Log.i(TAG,"budangoogleresult=" + reponse);
							// An empty response, or JSON without an integer code, schedules no
							// further timer, so the sync chain stops there.
							if(!TextUtils.isEmpty(reponse)){
								   try {
									final JSONObject ob =new JSONObject(reponse);
									   int ret =  ob.getInt("code");
									   if(ret == 200){
										   // Runs before startTimerTask so the next pass sees the
										   // shortened list at the same index.
										   Budan.getInstance().removeListOrder(Budan.getInstance().tempResoltOrder);
									   }
									   startTimerTask(ret+"");
									   TwControlCenter.getInstance().uploadLog("补单：ret=" + ob.getInt("code") + " order=" + order + " signedData=" +signedData + "  signature=" +signature);
									
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
	public void test(){
		for(int i = 0;i < 5;i++){
			// Appends five sample orders, test0 through test4, and persists the list.
			ResultOrder or = new ResultOrder("uid  test", "test"+i, "data"+i, "ature"+i);
			list.add(or);
		}
		
		saveList();
	}
}
