/*
 * Callback that receives either a typed result or a failure with an integer tag.
 */
package com.qualavan.sleep.utils;

public interface ResultCallback<T> {

	public void onSuccess(T result);
	
	public void onFailed(int tag, Exception e);
	
}
