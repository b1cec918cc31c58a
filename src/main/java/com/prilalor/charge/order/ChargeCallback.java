/*
 * Callbacks for a charge's start, finish, success, failure, cancel and error.
 */
package com.prilalor.charge.order;

public interface ChargeCallback {
	
	void onFailure(String message, int code);
	
	void onSuccess(String billNo);
	
	void onCancel();
	
	void onError(String message);
	
	void onStart();
	
	void onFinish();

}
