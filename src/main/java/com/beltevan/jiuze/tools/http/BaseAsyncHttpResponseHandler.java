/*
 * Receives the outcome of one HTTP request from the async-http library and turns it into calls on
 * a Callback, while keeping a shared progress dialog in step with the request. onStart adds a
 * progress entry under the msg text and onFinish removes it under the same text, so msg must stay
 * the same for both calls. A 200 response is parsed into a ResultInfo through DataUtil and handed
 * to the callback whole or as its data field, depending on ifReturnAllData. On failure the
 * callback may claim the error; otherwise a centered toast reports a server data error.
 */
package com.beltevan.jiuze.tools.http;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.MainApplication;
import com.beltevan.jiuze.definewidget.dialog.ProgressDialogFragment;
import com.beltevan.jiuze.pojo.ResultInfo;
import com.beltevan.jiuze.tools.DataUtil;
import com.beltevan.jiuze.tools.log.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
	
	/**处理一些基本信息*/
	
	private Callback callback;
	/**
	 * Key for both addProgress and removeProgress; changing it while the request runs puts the two
	 * calls on different keys.
	 */
	private String msg;
	//公用的加载对话框fragment
	private ProgressDialogFragment progressDialogFragment;
	
	//是否列表从头部添加
	public boolean ifTopAdd=false;
	//是否从底部添加
	public boolean ifBottomAdd=false;
	
	/**
	 * 是否返回resultInfo信息,比如页数、总页数
	 * 不返回，则回调中"只"返回resultInfo.data数据
	 * 返回，则回调中"包含"所有的resultInfo数据
	 */
	private boolean ifReturnAllData=false;

	public BaseAsyncHttpResponseHandler(){
		super();
	}
	
	public BaseAsyncHttpResponseHandler(Looper looper){
		super(looper);
	
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isIfTopAdd() {
		return ifTopAdd;
	}

	public void setIfTopAdd(boolean ifTopAdd) {
		this.ifTopAdd = ifTopAdd;
	}
	/**
	 * Boxed overload: unboxing a null Boolean throws NullPointerException, so callers must pass a
	 * non-null value.
	 */
	public void setIfTopAdd(Boolean ifTopAdd) {
		this.ifTopAdd = ifTopAdd;
	}

	public boolean isIfBottomAdd() {
		return ifBottomAdd;
	}

	public void setIfBottomAdd(boolean ifBottomAdd) {
		this.ifBottomAdd = ifBottomAdd;
	}
	public void setIfBottomAdd(Boolean ifBottomAdd) {
		this.ifBottomAdd = ifBottomAdd;
	}

	public boolean isIfReturnAllData() {
		return ifReturnAllData;
	}


	public void setIfReturnAllData(boolean ifReturnAllData) {
		this.ifReturnAllData = ifReturnAllData;
	}
	public void setIfReturnAllData(Boolean ifReturnAllData) {
		this.ifReturnAllData = ifReturnAllData;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public ProgressDialogFragment getProgressDialogFragment() {
		return progressDialogFragment;
	}

	public void setProgressDialogFragment(
			ProgressDialogFragment progressDialogFragment) {
		this.progressDialogFragment = progressDialogFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.getLogUtil("@dev@ ").d("onStart");
		if(progressDialogFragment!=null){
			progressDialogFragment.addProgress(msg);
		}
	}
	
	@Override
	public void onFinish() {
		if(progressDialogFragment!=null){
			progressDialogFragment.removeProgress(msg);
		}
		// onFinish runs after both success and failure, so the entry added in onStart is removed
		// either way.
		super.onFinish();
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogUtil.getLogUtil("@dev@ ").d(this.getClass().getName()+".onSuccess()");
		// Any other success status is only logged and no callback runs.
		if(statusCode == 200){
			LogUtil.getLogUtil("@dev@ ").d("statusCode==200");
			// new String(byte[]) decodes the body with the platform default charset before
			// DataUtil parses it.
			ResultInfo resultInfo = DataUtil.getInstance().getResultInfo(new String(responseBody));
			// The callback sees the whole ResultInfo, paging fields included, and the boolean it
			// returns changes nothing here.
			if(ifReturnAllData){
				//包含所有的resultInfo数据
				if(callback!=null&&callback.onCallbackSuccess(resultInfo)){
					
				}
			}else{
				//只包含resultInfo.data数据
				if(callback!=null&&resultInfo!=null&&resultInfo.getData()!=null){
					// Only a non-null ResultInfo with non-null data reaches the callback, as the
					// data object's toString() text; otherwise nothing is called.
					callback.onCallbackSuccess(resultInfo.getData().toString());
				}
			}
			
		}else {
			LogUtil.getLogUtil("@dev@ ").d("statusCode!=200");
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		LogUtil.getLogUtil("@dev@ ").d(getClass().getName()+".onFailure()");
		LogUtil.getLogUtil("@dev@ ").d("statusCode:"+statusCode);
		LogUtil.getLogUtil("@dev@ ").d("headers:"+headers);
		// Calls error.toString() without a null check, so a failure with no Throwable throws here,
		// before the callback or toast.
		LogUtil.getLogUtil("@dev@ ").d("Throwable1:"+error.toString());

		// A callback returning true takes over the failure and no toast is shown; with no callback
		// or a false return the generic toast appears.
		if(callback!=null&&callback.onCallbackFailure(statusCode, headers, responseBody, error)){
			
		}else{
			Toast toast = Toast.makeText(MainApplication.getInstance()
					.getApplicationContext(), MainApplication.getInstance().getString(R.string.app_connectServerDataException),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	/**
	 * 获取http数据的回调，默认实现均返回false
	 * */
	public class Callback implements OnCallback{

		/**
		 * Every default returns false, so a subclass overrides only what it needs and unhandled
		 * failures still reach the toast. As a non-static inner class, an instance needs an
		 * enclosing handler.
		 */
		@Override
		public boolean onCallbackSuccess() {
			return false;
		}

		@Override
		public boolean onCallbackSuccess(String data) {
			return false;
		}

		@Override
		public boolean onCallbackFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			return false;
		}

		@Override
		public boolean onCallbackSuccess(ResultInfo resultInfo) {
			return false;
		}
		
	}
	
	/**
	 * 获取http数据结果的接口
	 * */
	public interface OnCallback{
		/**
		 * 返回整个resultInfo对象
		 * */
		public boolean onCallbackSuccess(ResultInfo resultInfo);
		
		/**
		 * 只返回resultInfo.data字段数据
		 * */
		public boolean onCallbackSuccess(String data);
		
		public boolean onCallbackSuccess();
		
		public boolean onCallbackFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error);
	}

}
