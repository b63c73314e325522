/*
 * Turns server replies into a ResultInfo envelope, then acts on its status code: a toast for most
 * errors, or a forced return to the welcome screen for an invalidated session. It then extracts
 * the data payload into beans, using either Gson with a Type or a reflective mapping of JSON keys
 * to setters. Optionally, the raw payload is cached in SharedPreferences. The usual path is
 * getResultInfo followed by getBean(ResultInfo, …), which getBean_fromResult combines in one call.
 * The reverse direction builds HTTP RequestParams from a bean's getters. One lazily created
 * instance shares a single Gson.
 */
package com.beltevan.jiuze.tools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.common.MainApplication;
import com.beltevan.jiuze.pojo.PageInfo;
import com.beltevan.jiuze.pojo.ResultInfo;
import com.beltevan.jiuze.pojo.ResultSate;
import com.beltevan.jiuze.tools.log.LogUtil;
import com.beltevan.jiuze.view.WelcomeActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    private static String TAG = "DataUtil";

    /**
     * Lazily created single instance returned by getInstance.
     */
    private static DataUtil dataUtil;
    private DataUtil() {
    }

    public static DataUtil getInstance() {
        if (dataUtil == null) {
            dataUtil = new DataUtil();
        }
        return dataUtil;
    }

    /**
     * One Gson is reused for every typed parse in this class.
     */
    private Gson gson = new Gson();

    /**
     * Decodes the bytes with the platform default charset. If the bytes are null, the exception is
     * caught and strResult stays null, so the delegated call returns null.
     */
    public ResultInfo getResultInfo(byte[] byteResult) {
        String strResult = null;
        try {
            strResult = new String(byteResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.getLogUtil("@张三@ ").d("strResult:" + strResult);
        return getResultInfo(strResult);
    }

    /**
     * Parses the envelope through the reflective getBean and reacts to its status. The envelope is
     * returned whatever the code, so callers must check getStatus themselves. Null or empty text
     * gives null.
     */
    public ResultInfo getResultInfo(String strResult) {
        LogUtil.getLogUtil("@张三@ ").d("strResult:" + strResult);
        if (strResult == null || "".equals(strResult)) {
            return null;
        }

        ResultInfo resultInfo = null;
        try {
            resultInfo = (ResultInfo) getBean(strResult, ResultInfo.class);
            if (resultInfo != null) {
                ResultSate state = resultInfo.getStatus();
                if (state != null) {
                    // Code 0 means success and needs no reaction here.
                    if (state.getCode() == 0) {
                        //服务器返回正确
                    } else if (state.getCode() == 10001) {
                        //应用程序已在其他地方登陆了，该账号已失效
                        Toast toast = Toast.makeText(MainApplication.getInstance().getBaseContext(),
                                MainApplication.getInstance().getString(R.string.app_Session_invalidation) +
                                        MainApplication.getInstance().getString(R.string.app_ReLogin),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        //返回登录页面
                        ExitApp.getInstance().finishAllActivity();
                        ExitApp.getInstance().finishAllService();
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an activity.
                        Intent intent = new Intent(MainApplication.getInstance(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainApplication.getInstance().startActivity(intent);
                    } else {
                        // For any other code, the server's message is shown, or the bare code
                        // number (for example "500") when there is no message.
                        if (state.getMsg() != null) {
                            Toast.makeText(MainApplication.getInstance().getBaseContext(), state.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainApplication.getInstance().getBaseContext(), String.valueOf(state.getCode()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parsing or UI failures are only printed; whatever was assigned to resultInfo is
            // still returned.
            e.printStackTrace();
        }

        return resultInfo;
    }

    public Object getBean_fromResult(byte[] bytes, Class<?> clsBean) {
        return getBean_fromResult(bytes, clsBean, null, null, null);
    }

    public Object getBean_fromResult(byte[] bytes, Type type) {
        return getBean_fromResult(bytes, null, type, null, null);
    }

    /**
     * Returns a parsed object only when the status code is 0 and the data is non-empty; otherwise
     * it returns null. getResultInfo has already shown any error toast or triggered re-login.
     */
    public Object getBean_fromResult(byte[] bytes, Class<?> clsBean, Type type,
                                     SharedPreferences sp, String cacheName) {
        String strResult = null;
        try {
            strResult = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.getLogUtil("@张三@ ").d("strResult:" + strResult);
        ResultInfo resultInfo = getResultInfo(strResult);
        Object o = null;
        if (resultInfo != null) {
            ResultSate state = resultInfo.getStatus();
            // A reply with no status (e.g. a body that is not JSON) gives null, like a refusal.
            if (state != null && state.getCode() == 0) {//服务器返回正确
                if (resultInfo.getData() != null) {
                    String strData = resultInfo.getData().toString();
                    LogUtil.getLogUtil("@张三@ ").d("strData" + strData);
                    // An empty JSON array "[]" is treated the same as no data, so nothing is
                    // parsed or cached.
                    if (strData != null && !"".equals(strData) && !"[]".equals(strData)) {

                        if (clsBean != null) {
                            o = getBean(strData, clsBean);
                        }
                        // Type is applied after clsBean, so when both are given the Gson result
                        // replaces the reflective one.
                        if (type != null) {
                            try {
                                o = gson.fromJson(strData, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The raw data text is cached, not the parsed object, and this happens
                        // even when parsing produced null.
                        if (sp != null && cacheName != null) {
                            // Cache names starting with "user" go through the AES variant of
                            // SharedUtil; all others are stored as given.
                            if (cacheName.startsWith("user")) {
                                SharedUtil.commitAESInfo(sp, cacheName, strData);
                            } else {
                                SharedUtil.commitInfo(sp, cacheName, strData);
                            }
                            LogUtil.getLogUtil("@张三@ ").d("已存储缓存");
                        }
                    }
                }
            }
        }
        return o;
    }


    public Object getBean(ResultInfo resultInfo, Class<?> clsBean) {
        return getBean(resultInfo, clsBean, null, null, null);
    }

    public Object getBean(ResultInfo resultInfo, Type type) {
        return getBean(resultInfo, null, type, null, null);
    }

    /**
     * Same filtering and caching as getBean_fromResult, but for an envelope that was already
     * parsed, so no decoding or status toasts happen here. A Gson failure is not caught here and
     * reaches the caller.
     */
    public Object getBean(ResultInfo resultInfo, Class<?> clsBean, Type type,
                          SharedPreferences sp, String cacheName) {
        Object o = null;

        if (resultInfo != null) {
            ResultSate state = resultInfo.getStatus();
            if (state != null && state.getCode() == 0) {//服务器返回正确
                if (resultInfo.getData() != null) {
                    String strData = resultInfo.getData().toString();
                    LogUtil.getLogUtil("@张三@ ").d("strData" + strData);
                    if (strData != null && !"".equals(strData) && !"[]".equals(strData)) {

                        if (clsBean != null) {
                            o = getBean(strData, clsBean);
                        }
                        if (type != null) {
                            o = gson.fromJson(strData, type);
                        }

                        if (sp != null && cacheName != null) {
                            if (cacheName.startsWith("user")) {
                                SharedUtil.commitAESInfo(sp, cacheName, strData);
                            } else {
                                SharedUtil.commitInfo(sp, cacheName, strData);
                            }
                            LogUtil.getLogUtil("@张三@ ").d("已存储缓存");
                        }
                    }
                }
            }
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(String strData, Class<?> clsBean) {
        T t = null;
        try {
            // If instantiation fails, t stays null; t.getClass() then throws inside the outer try,
            // and null is returned.
            t = (T) clsBean.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject dataJson = new JSONObject(strData);
            // 获取set方法
            Method[] methods = t.getClass().getDeclaredMethods();
            //遍历方法
            for (Method method : methods) {
                // 只处理set方法
                try {
                    // The per-method try means one failing setter only skips that field; the
                    // remaining setters are still applied.
                    if (method.getName().startsWith("set")) {
                        //---------------------方法----------------------
                        String field = method.getName();
                        field = field.substring(field.indexOf("set") + 3);
                        // Only the first character is lowercased, because the rest comes from the
                        // original name: "UserName" becomes "userName".
                        field = field.toLowerCase().charAt(0) + field.substring(1);
                        //---------------------属性----------------------
                        if (!dataJson.has(field)) {
                            continue;
                        }
                        // 取得set方法的参数类型
                        Class<?> methodType = method.getParameterTypes()[0];

                        //-----------------获取属性泛型类型-------------------
                        //List<Date>列表类型
                        if (methodType == List.class || methodType == ArrayList.class) {
                            //get方法名+Type
                            String methodName_getType = pareGetName(field) + "Type";
                            //反射获取属性泛型方法
                            Method method_getType = clsBean.getMethod(methodName_getType);
                            //取得属性泛型类型
                            Type fieldType = (java.lang.reflect.Type) method_getType.invoke(t);
                            // For List or ArrayList parameters, the element type comes from a
                            // public bean method named pareGetName(key) + "Type", for example
                            // getItemsType() for "items". It is invoked on the new instance so
                            // Gson can build a typed list; if that method is missing, this setter
                            // is skipped.
                            LogUtil.getLogUtil("@张三@ ").d("fieldType:" + fieldType);
                            String strValue = dataJson.getString(field);
                            LogUtil.getLogUtil("@张三@ ").d("strValue:" + strValue);
                            LogUtil.getLogUtil("@张三@ ").d("methodType:" + methodType);
                            try {

                                // A Gson failure for the list is only printed, so the list field
                                // keeps its default.
                                method.invoke(t, new Object[]{gson.fromJson(strValue, fieldType)});

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            continue;
                        }
                        // getString converts non-string JSON values to text, so a number 5 is
                        // passed as "5".
                        if (String.class.equals(methodType)) {// 是字符串则不用使用gson
                            String strValue = dataJson.getString(field);
                            LogUtil.getLogUtil("@张三@ ").d("strValue:" + strValue);
                            LogUtil.getLogUtil("@张三@ ").d("methodType:" + methodType);
                            method.invoke(t, strValue);
                            continue;
                        }
                        String strValue;
                        // Other types take the raw JSON value as text and parse it with Gson into
                        // the setter's parameter type. For example, "5" with int.class yields an
                        // Integer, which invoke unboxes.
                        Object jObj = null;
                        try {
                            if (dataJson.has(field)) {
                                jObj = dataJson.get(field);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jObj == null) {
                            strValue = null;
                        } else {
                            strValue = jObj.toString();
                        }
                        LogUtil.getLogUtil("@张三@ ").d("strValue:" + strValue);
                        LogUtil.getLogUtil("@张三@ ").d("methodType:" + methodType);
                        // The data field of ResultInfo receives the raw JSON value instead of a
                        // Gson result. This is why getData().toString() later yields JSON text for
                        // the data parsing above.
                        if ("data".equals(field) && ResultInfo.class.equals(clsBean)) {
                            method.invoke(t, jObj);
                        } else {
                            try {

                                // A failed Gson parse is only printed, so this field keeps its
                                // default.
                                method.invoke(t, gson.fromJson(strValue, methodType));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    @SuppressWarnings("unchecked")
    public <T> T getBean(Map<String, String> map, Class<T> clsBean) {
        T t = null;
        try {
            t = clsBean.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Iterator<Map.Entry<String, String>> iterParams = map.entrySet().iterator();
        while (iterParams.hasNext()) {
            Map.Entry<String, String> entry = iterParams.next();
            try {
                if (entry.getValue() != null) {
                    // getDeclaredField finds only fields declared by clsBean itself, and
                    // setAccessible lets private fields be written.
                    Field field = clsBean.getDeclaredField(entry.getKey());
                    field.setAccessible(true);
                    LogUtil.getLogUtil("@张三@ ").d("field.getType().toString():" + field.getType().toString());
                    if (field.getType() == int.class) {
                        field.setInt(t, Integer.parseInt(entry.getValue()));
                    } else if (field.getType() == long.class) {
                        field.setLong(t, Long.parseLong(entry.getValue()));
                    } else if (field.getType() == double.class) {
                        field.setDouble(t, Double.parseDouble(entry.getValue()));
                    } else if (field.getType() == float.class) {
                        field.setFloat(t, Float.parseFloat(entry.getValue()));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(t, Boolean.parseBoolean(entry.getValue()));
                    } else if (field.getType() == short.class) {
                        field.setShort(t, Short.parseShort(entry.getValue()));
                    } else if (field.getType() == byte.class) {
                        field.setByte(t, Byte.parseByte(entry.getValue()));
                    } else if (field.getType() == char.class) {
                        // A char field takes the first character; an empty string throws and is
                        // logged.
                        field.setChar(t, entry.getValue().toCharArray()[0]);
                    } else {
                        // Non-primitive fields receive the string unchanged, which works for
                        // String-typed fields.
                        field.set(t, entry.getValue());
                    }
                }
            } catch (Exception e) {
                // Unknown keys, bad numbers and type mismatches are logged per entry, and the loop
                // moves on to the next entry.
                LogUtil.getLogUtil("@张三@ ").e(e.toString());
            }
        }
        return t;
    }


    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getBeanList(String strJson, Class<?> clsBean) {
        ArrayList<T> tList = new ArrayList<T>();
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                tList.add(this.<T>getBean(jsonArray.get(i).toString(), clsBean));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tList;
    }


    @SuppressWarnings("unchecked")
    public <T> T getArrayPageInfo(String json, String keyArray, Type typeOfT, String keyPageInfo, PageInfo pageInfo) {
        T object = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(keyPageInfo)) {
                String strPageInfo = jsonObject.getString(keyPageInfo);
                PageInfo pageInfo_crt = gson.fromJson(strPageInfo, PageInfo.class);
                if (pageInfo_crt != null) {
                    // Only the page number is copied; the other PageInfo fields of the caller's
                    // object are left as they were.
                    pageInfo.setPage(pageInfo_crt.getPage());
                }
            }
            if (jsonObject.has(keyArray)) {
                String strArray = jsonObject.getString(keyArray);
                object = gson.fromJson(strArray, typeOfT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Builds request parameters from the bean's own declared fields, reading each field through
     * its public getter. Fields whose getter is missing or returns null are left out.
     */
    public RequestParams getRequestParams_ofBean(Object obj) {
        RequestParams params = new RequestParams();
        Class tClass = obj.getClass();
        Field[] fields = tClass.getDeclaredFields();
        for (Field field : fields) {
            Object obj_return = invoke_get(obj, field.getName());
            if (obj_return != null) {
                // The parameter key is the field name itself, for example page=2 from a field
                // page.
                params.put(field.getName(), obj_return);
            }
        }
        return params;
    }


    /**
     * Calls the public getter for the field, which may be inherited, for example "page" →
     * getPage(). Any failure, such as no such method, gives null.
     */
    public Object invoke_get(Object obj, String fieldName) {
        Object o = null;
        try {
            String methodName = "get" + fieldName.replaceFirst(fieldName.substring(0, 1), fieldName.substring(0, 1).toUpperCase());
            LogUtil.getLogUtil("@张三@ ").d("methodName:" + methodName);
            Method method = obj.getClass().getMethod(methodName);
            o = method.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }


    /**
     * Calls setX on obj, choosing the parameter type from the value's runtime class; failures are
     * only printed.
     */
    public void invoke_set(Object obj, String fieldName, Object paramValue) {
        try {
            String methodName = fieldName.replaceFirst(fieldName.substring(0, 1), fieldName.substring(0, 1).toUpperCase());
            LogUtil.getLogUtil("@张三@ ").d("methodName:" + methodName);
            LogUtil.getLogUtil("@张三@ ").d("paramValue.getClass():" + paramValue.getClass());
            LogUtil.getLogUtil("@张三@ ").d("\"set\" + methodName:" + "set" + methodName);
            Method method;
            // Boxed values look up primitive-typed setters, e.g. Integer 5 resolves setX(int).
            // getClass() never returns a primitive class, so those checks never match.
            if (paramValue.getClass() == int.class || paramValue.getClass() == Integer.class) {
                method = obj.getClass().getMethod("set" + methodName, int.class);
            } else if (paramValue.getClass() == long.class || paramValue.getClass() == Long.class) {
                method = obj.getClass().getMethod("set" + methodName, long.class);
            } else if (paramValue.getClass() == double.class || paramValue.getClass() == Double.class) {
                method = obj.getClass().getMethod("set" + methodName, double.class);
            } else if (paramValue.getClass() == float.class || paramValue.getClass() == Float.class) {
                method = obj.getClass().getMethod("set" + methodName, float.class);
            } else if (paramValue.getClass() == boolean.class) {
                method = obj.getClass().getMethod("set" + methodName, boolean.class);
            } else if (paramValue.getClass() == Boolean.class) {
                method = obj.getClass().getMethod("set" + methodName, boolean.class);
            } else if (paramValue.getClass() == short.class || paramValue.getClass() == Short.class) {
                method = obj.getClass().getMethod("set" + methodName, short.class);
            } else if (paramValue.getClass() == byte.class || paramValue.getClass() == Byte.class) {
                method = obj.getClass().getMethod("set" + methodName, byte.class);
            } else if (paramValue.getClass() == char.class) {
                method = obj.getClass().getMethod("set" + methodName, int.class);
            } else {
                // Other values are matched by their exact runtime class, so a setter whose
                // parameter is a supertype or interface, such as List for an ArrayList value, is
                // not found.
                method = obj.getClass().getMethod("set" + methodName, paramValue.getClass());
            }
            // A null paramValue already throws at the logging getClass() call, which is caught, so
            // no setter runs.
            method.invoke(obj, paramValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the reply with the default charset and shows a server-data error toast when the
     * result is null or empty. That null or empty value is still returned.
     */
    public String getStr(byte[] bytes) {
        String getStr = null;
        try {
            getStr = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.getLogUtil("@张三@ ").d("getStr:" + getStr);
        if (getStr == null || "".equals(getStr)) {
            Toast.makeText(MainApplication.getInstance().getBaseContext(),
                    MainApplication.getInstance()
                            .getString(R.string.app_getServerDataException),
                    Toast.LENGTH_SHORT).show();
        }
        return getStr;
    }

    /**
     * 调用get方法，获取属性值
     *
     * @param obj
     * @param att
     */
    public void getter(Object obj, String att) {
        try {
            // att is appended as given, so the caller must pass the capitalized name, for example
            // "Name" for getName(); the result goes to standard output.
            Method method = obj.getClass().getMethod("get" + att);
            System.out.println(method.invoke(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用set方法，
     *
     * @param obj
     * @param paramName
     * @param paramValue
     */
    public void setter(Object obj, String paramName, Object paramValue) {
        try {
            String methodName = paramName.replaceFirst(paramName.substring(0, 1), paramName.substring(0, 1).toUpperCase());
            // Matches the value's exact class only, so a boxed Integer does not find setAge(int);
            // invoke_set handles that case.
            Method method = obj.getClass().getMethod("set" + methodName, paramValue.getClass());
            method.invoke(obj, paramValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a getter name, for example "items" → "getItems"; null or empty input gives null.
     */
    public String pareGetName(String fldname) {
        if (null == fldname || "".equals(fldname)) {
            return null;
        }
        return "get" + fldname.substring(0, 1).toUpperCase()
                + fldname.substring(1);
    }


    /**
     * Builds a setter name the same way, for example "items" → "setItems"; null or empty input
     * gives null.
     */
    public String pareSetName(String fldname) {
        if (null == fldname || "".equals(fldname)) {
            return null;
        }
        return "set" + fldname.substring(0, 1).toUpperCase()
                + fldname.substring(1);
    }
}
