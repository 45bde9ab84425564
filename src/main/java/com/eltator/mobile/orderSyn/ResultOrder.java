/*
 * Plain holder for one purchase awaiting resync: user id, order id, signed purchase data and
 * signature, as stored in Budan's list and replayed to the server.
 */
package com.eltator.mobile.orderSyn;

public class ResultOrder {
	String uid;
	String order;
	String signedData;
	String signature;
	public ResultOrder(){
		
	}
	/**
	 * Routes every argument through its setter; no value is checked or trimmed.
	 */
	public ResultOrder(String uid,String order,String signedData,String signature){
		setUid(uid);
		setOrder(order);
		setSignedData(signedData);
		setSignature(signature);
	}
	public String getOrder() {
		return order;
	}
	public String getSignature() {
		return signature;
	}
	public String getSignedData() {
		return signedData;
	}
	public String getUid() {
		return uid;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
