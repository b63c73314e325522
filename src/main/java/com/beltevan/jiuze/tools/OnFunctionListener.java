package com.beltevan.jiuze.tools;

import android.os.Message;

/** 
 * @ClassName: OnFunctionListener 
 * @Description: Handler接口
 *
 */
public interface OnFunctionListener {
  //消息处理
  public void processMessage(Message msg);
}
