/*
 * Sends the app's HTTP requests to one API base URL using xUtils HttpUtils, with the HTTP cache
 * expiry set to 0. The constructor posts a form and routes the reply by the string status.code:
 * "0" goes to a DataCallBack, some codes show the server's message, and one code opens a login
 * prompt. Static helpers upload files on an AsyncTask, call MHandler for user info and picture
 * submission, and load province, city and district lists into a DbUtils database. Results reach
 * callers through Handler messages with fixed what values (16, 21, 23, 24) or, in postData, a
 * caller-chosen one. The image option presets enable memory caching.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.CommParam;
import com.beltevan.jiuze.common.MHandler;
import com.beltevan.jiuze.definewidget.ToastView;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.District;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.pojo.ResultInfo;
import com.beltevan.jiuze.pojo.ResultSate;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.tools.viewtools.CircleBitmapDisplayer;
import com.beltevan.jiuze.view.LoginActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/** 
 * @ClassName: HttpMethodUtil
 * @Description: 网络请求
 *
 */
public class HttpMethodUtil {

	private static final String TAG = "HttpMethodUtil";
	private DataCallBack dataCallBack;

	/**
	 * The request is sent as soon as the object is constructed, and the results arrive later
	 * through the anonymous callback. The caller's url is appended to the fixed base, so
	 * "api/other/provinceList" becomes the base followed by that path.
	 */
	public HttpMethodUtil(final Context context, final String url, com.lidroid.xutils.http.RequestParams params, final Dialog progressDialog,
						  final DataCallBack dataCallBack) {
		String requestUrl = "https://api.example/index.php/" + url;
		this.dataCallBack = dataCallBack;
		HttpUtils httpUtils = new HttpUtils();
		//设置本地缓存失效时间  0不缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				try {
					// The dialog is dismissed before parsing, so it closes even when the reply is
					// malformed.
					if (progressDialog != null){
						progressDialog.dismiss();
					}
					// A reply that has no status object or no code throws JSONException. That is
					// caught below and turns into fail(true).
					String code = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("code");
					// Only "0" reaches returnMessage, which gets the whole raw JSON. Codes "10000"
					// and "1" toast the server's msg, and "10001" opens the login dialog. Any
					// other code calls neither returnMessage nor fail.
					switch (code){
						case "0":
							dataCallBack.returnMessage(responseInfo.result);
							break;
						case "10000":
							String msg = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("msg");
							Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
							break;
						case "1":
							String msg1 = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("msg");
							Toast.makeText(context,msg1,Toast.LENGTH_SHORT).show();
							break;
						case "10001":
							//没有登陆的弹出框
							String msg10001 = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("msg");
							loginNow(context);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// This also catches exceptions thrown from inside returnMessage itself, and
					// fail(true) then follows that callback.
					dataCallBack.fail(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				// On transport failure the toast shows a fixed text rather than the library's msg,
				// and fail is called with true.
				Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
				dataCallBack.fail(true);

			}
		});
	}



	/**
	 * Shows a cancelable dialog with the no_login string. Its positive button posts an empty
	 * UserBaseInfo under the tag EVENT_BUS_FINISH before it starts LoginActivity.
	 */
	private void loginNow(final Context context) {
		new AlertDialog(context).builder().setCancelable(true).setMsg(context.getString(R.string.no_login))
				.setPositiveButton("是", new View.OnClickListener() {

					@Override

					public void onClick(View v) {

						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_FINISH");
						Intent intent = new Intent(context, LoginActivity.class);
						// Starting an activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK, which this intent does not set, so callers
						// should pass an Activity.
						context.startActivity(intent);
					}

				}).show();

	}



	/**
	 * returnMessage receives the full response JSON for status code "0". fail is called with true
	 * on parse errors and on network errors.
	 */
	public interface DataCallBack{
		public void returnMessage(String result );
		public void fail(boolean isfialt );
	}

	/**
	 * @param mActivity
	 * @param methodurl
	 * @param textparams
	 * @param files
	 * @param handler
	 * @Title method_updateImage
	 * @Description 上传图片
	 */

	public static void method_updateImage(final Activity mActivity,
										  final String methodurl, final Map<String, String> textparams,
										  final Map<String, File> files, final Handler handler) {
		// The upload runs in doInBackground off the UI thread. onPostExecute then runs on the UI
		// thread, so toasts and the handler message are issued there.
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			Dialog pgdDialog;

			@Override
			protected String doInBackground(String... params) {
				// The result stays "" if the upload throws, and onPostExecute turns that into the
				// handlefail toast.
				String result = "";
				try {
					String url = "https://api.example/index.php/" + methodurl;
					result = new UploadImage().upload(url, textparams, files);
					Logger.i(TAG, "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || result.equals("")) {
					new ToastView(mActivity).initToast(mActivity.getString(R.string.handlefail), Toast.LENGTH_SHORT);
				} else {
					Gson gson = new Gson();
					ResultInfo resultInfo = gson
							.fromJson(result, ResultInfo.class);
					// A null resultInfo shows nothing at all.
					if (resultInfo != null) {
						ResultSate state = resultInfo.getStatus();
						// On code 0, every local file in the files map is deleted and then what 16
						// is sent. Both files and handler must be non-null on this path.
						if (state.getCode() == 0) {// 获取图片url成功
							Iterator<Entry<String, File>> fileit = files
									.entrySet().iterator();
							while (fileit.hasNext()) {
								File imagfile = fileit.next().getValue();
								String srcpath = imagfile.getAbsolutePath();
								FileUtil.deleteLocalFile(srcpath);
							}
							handler.sendEmptyMessage(16);
						} else {
							String infos = state.getMsg();
							// A msg that is null, empty, or the literal text "null" is replaced by
							// the handlefail string.
							if (infos == null || infos.equals("") || infos.equals("null"))
								infos = mActivity.getString(R.string.handlefail);
							new ToastView(mActivity).initToast(infos, Toast.LENGTH_SHORT);
						}
					}

				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		// The "" argument is never read by doInBackground.
		task.execute("");
	}

	/**
	 *
	 * @Title method_getUserDetail
	 * @Description 获取个人信息
	 */

	public static void method_getUserDetail(Activity activity, boolean iscache,
											final Handler handler) {
		// The loading dialog is shown here and is dismissed only inside returnMessage.
		final Dialog dialog =DialogUtil.loadingDialog(activity, null, false);
		SharedPreferences cache_share = activity.getSharedPreferences(
				"user_share", Activity.MODE_PRIVATE);
		String cachename = "user_detail";
		RequestParams params = new RequestParams();
		params.add("code", CommParam.getInstance().getUid());
		// When caching is not requested, null preferences and a null name are passed to MHandler.
		// Otherwise the "user_detail" key of the "user_share" preferences is passed.
		if (!iscache) {
			cache_share = null;
			cachename = null;
		}

		new MHandler(activity, "Customer_getUserInfo.asp", params, false,
				cache_share, cachename, true, false, new MHandler.DataCallBack() {

			@Override
			public void returnMessage(Message message) {
				dialog.dismiss();
				// The message is forwarded unchanged. The dialog is dismissed even when handler is
				// null.
				if (handler != null)
					handler.sendMessage(message);
			}
		});
	}

	/**
	 * @param activity
	 * @param fname
	 *            图片的路径
	 * @param handler
	 * @Title method_submitPic
	 * @Description 提交图片
	 */

	public static void method_submitPic(Activity activity, File fname,
										final Handler handler) {
		final Dialog dialog = DialogUtil.loadingDialog(activity, null, false);
		RequestParams params = new RequestParams();
		try {
			params.put("fname", fname);
		} catch (FileNotFoundException e1) {
			// null + "" evaluates to the string "null", so a missing file is sent as that text.
			params.put("fname", null + "");
		}
		new MHandler(activity, "Storejoin_updatePic.asp", params, false,
				null, null, true, false, new MHandler.DataCallBack() {

			@Override
			public void returnMessage(Message message) {
				dialog.dismiss();
				if (handler != null) {
					// Only what 0 is forwarded, re-tagged as 21. Other results are dropped after
					// the dialog closes.
					switch (message.what) {
						case 0:
							message.what = 21;
							handler.sendMessage(message);
							break;
					}

				}
			}
		});
	}

	/**
	 * 省
	 */
	public static void method_getProvince(final Context context,final DbUtils db,final Handler handler){
		HttpUtils httpUtils = new HttpUtils();
		//设置本地缓存失效时间  0不缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "https://api.example/index.php/api/other/provinceList";
		httpUtils.send(HttpRequest.HttpMethod.POST,  url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("333333333333333333333"+responseInfo.result);
				// If parsing fails, code stays "" and the switch matches no case, so the reply is
				// ignored.
				String code="";
				try {
					code = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (code){
					case "0":
						try {
							// The data array is serialized and then parsed again. Each entry is
							// saved as a Province row, one db.save per entry.
							String datastring = (new JSONObject(responseInfo.result)).getJSONArray("data").toString();
							if(datastring!=null && !datastring.equals("")){
								try {
									JSONArray jsonArray =new JSONArray(datastring);
									for (int i = 0; i < jsonArray.length(); i++) {
										String ss = jsonArray.get(i).toString();
										String provinceid = (new JSONObject(ss)).getString("provinceid");
										String provincename = (new JSONObject(ss)).getString("provincename");
										Province province = new Province(provinceid,provincename);
										db.save(province);
									}
									// The event is posted only after every row has been saved. An
									// exception partway through leaves the earlier rows stored and
									// skips the event.
									EventBus.getDefault().post(new UserBaseInfo(), "四川省");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 *  市
	 */
	public static void method_getCity(final Context context,final String provinceid,final Handler handler) {

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// The province id is sent as the "id" body field.
		params.addBodyParameter("id", provinceid);
		HttpUtils httpUtils = new HttpUtils();
		//设置本地缓存失效时间  0不缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "https://api.example/index.php/api/other/cityListbyPid";
		httpUtils.send(HttpRequest.HttpMethod.POST,  url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("method_getCitymethod_getCitymethod_getCitymethod_getCity"+responseInfo.result);
				String code="";
				try {
					code = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (code){
					case "0":
						try {
							DbUtils db = DbUtils.create(context);
							// Cities already stored for this province take priority. The first
							// stored city is sent as what 23 and the reply's data is ignored, even
							// though the request was still made.
							List<City> cities = db.findAll(Selector.from(City.class).where("provinceid","=",provinceid));
							if(cities!=null && cities.size()>0){
								Message message = new Message();
								message.obj = cities.get(0);
								message.what = 23;
								handler.sendMessage(message);
							}else{
								String datastring = (new JSONObject(responseInfo.result)).getJSONArray("data").toString();
								if(datastring!=null && !datastring.equals("")){
									JSONArray jsonArray =new JSONArray(datastring);
									for (int i = 0; i < jsonArray.length(); i++) {
										String ss = jsonArray.get(i).toString();
										String cityid = (new JSONObject(ss)).getString("cityid");
										// This local comes from the reply entry and, inside the
										// loop, shadows the method's provinceid parameter.
										String provinceid = (new JSONObject(ss)).getString("provinceid");
										String cityname = (new JSONObject(ss)).getString("cityname");
										String zipcode = (new JSONObject(ss)).getString("zipcode");
										City city = new City(cityid,provinceid,cityname,zipcode);
										db.save(city);
										// Only the first city is sent, as what 23. The remaining
										// rows are still saved after that message is queued, so
										// the handler may run before the loop ends.
										if (i==0){
											Message message = new Message();
											message.obj = city;
											message.what = 23;
											handler.sendMessage(message);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					break;
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// The toast shows the library's failure message text.
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 *  区
	 */
	public static void method_getDis(final Context context,final City city,final Handler handler) {

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// city must be non-null, because its id is read here before any request is sent.
		params.addBodyParameter("id", city.getCityid());
		HttpUtils httpUtils = new HttpUtils();
		//设置本地缓存失效时间  0不缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "https://api.example/index.php/api/other/districtByCityId";
		httpUtils.send(HttpRequest.HttpMethod.POST,  url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("1111111111111111111111111111111111111111"+responseInfo.result );
				String code="";
				try {
					code = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("code");
					switch (code){
						case "0":
							DbUtils db = DbUtils.create(context);
							// Works like method_getCity: stored districts for this city win, and
							// only the first one is sent, as what 24.
							List<District> districts = db.findAll(Selector.from(District.class).where("cityid","=",city.getCityid()));
							if(districts!=null &&districts.size()>0){
								Message message = new Message();
								message.obj = districts.get(0);
								message.what = 24;
								handler.sendMessage(message);
							}else{
								String datastring = (new JSONObject(responseInfo.result)).getJSONArray("data").toString();
								if(datastring!=null && !datastring.equals("")){
									JSONArray jsonArray =new JSONArray(datastring);
									for (int i = 0; i < jsonArray.length(); i++) {
										String ss = jsonArray.get(i).toString();
										String districtid = (new JSONObject(ss)).getString("districtid");
										String districtname = (new JSONObject(ss)).getString("districtname");
										String cityid = (new JSONObject(ss)).getString("cityid");
										// The constructor takes cityid first, then districtid and
										// districtname, which differs from the order the fields
										// are read.
										District district = new District(cityid,districtid,districtname);
										db.save(district);
										if (i==0){
											//默认选择第一个
											Message message = new Message();
											message.obj = district;
											message.what = 24;
											handler.sendMessage(message);
										}
									}
								}
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * On code "0", the reply's data object is converted to a string and sent as obj with what set
	 * to messageid. If data is an array or is missing, the exception is caught and nothing is
	 * sent. Other codes are silent.
	 */
	public static void postData(final Context context, String url, com.lidroid.xutils.http.RequestParams param, final Handler handler, final int messageid){

		String requestUrl = "https://api.example/index.php/"+url;
		HttpUtils httpUtils = new HttpUtils();
		//设置本地缓存失效时间  0不缓存
		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.POST,  requestUrl, param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("1111111111111111111111111111111111111111"+responseInfo.result );
				String code="";
				try {
					code = (new JSONObject(responseInfo.result)).getJSONObject("status").getString("code");
					switch (code){
						case "0":
							String data = (new JSONObject(responseInfo.result)).getJSONObject("data").toString();
							Message message = new Message();
							message.what = messageid;
							message.obj = data;
							handler.sendMessage(message);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}
		});

	}

	//设置图片
	public static DisplayImageOptions Options(){
		// Rounded corners of 4 pixels with memory caching on. resetViewBeforeLoading clears the
		// view before each load, and no loading placeholder is set.
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(4)).cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher) .cacheOnDisk(true).build();
	}

	//设置图片 圆形
	public static DisplayImageOptions round_Options(){
		// Same as Options but with CircleBitmapDisplayer instead of rounded corners.
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).displayer(new CircleBitmapDisplayer()).cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher) .cacheOnDisk(true).build();
	}

	/**
	 * A new options object is built on every call.
	 */
	public static void showImage(ImageView imageView, String path){
		ImageLoader imageLoader =ImageLoader.getInstance();
		imageLoader.displayImage(path,imageView,Options());
	}

	public static void showRoundImage(ImageView imageView, String path){
		ImageLoader imageLoader =ImageLoader.getInstance();
		imageLoader.displayImage(path,imageView, round_Options());
	}
}
