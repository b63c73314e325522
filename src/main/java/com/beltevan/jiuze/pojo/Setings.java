/*
 * Holds user settings in memory: a do-not-disturb switch and its time window, voice and shake
 * switches, a text size, a chat image path and a network loading mode.
 */
package com.beltevan.jiuze.pojo;

public class Setings {

	/**
	 * 代表三种网络加载方式
	 */
	public static final int ALL = 0;
	/**
	 * ALL, G and WIFI are values for netType. setNetType does not check its argument, so any int
	 * is accepted.
	 */
	public static final int G = 1;
	public static final int WIFI = 2;
	

	/**
	 * 是否开启免打扰
	 */
	private boolean msg_seting_notdisturbance = false;
	
	/**
	 * 免打扰的时间范围
	 */
	private String msg_seting_time_start;
	/**
	 * Both times are strings with no format check, and each stays null until it is set.
	 */
	private String msg_seting_time_end;
	
	
	/**
	 * Both switches start as false, like the do-not-disturb flag.
	 */
	private boolean msg_seting_voice;
	private boolean msg_seting_shake;

	/**
	 * 保存字体大小设置
	 */
	private int text_size;
	
	public String getMsg_seting_time_start() {
		return msg_seting_time_start;
	}

	public void setMsg_seting_time_start(String msg_seting_time_start) {
		this.msg_seting_time_start = msg_seting_time_start;
	}

	public String getMsg_seting_time_end() {
		return msg_seting_time_end;
	}

	public void setMsg_seting_time_end(String msg_seting_time_end) {
		this.msg_seting_time_end = msg_seting_time_end;
	}

	public boolean isMsg_seting_notdisturbance() {
		return msg_seting_notdisturbance;
	}

	public void setMsg_seting_notdisturbance(boolean msg_seting_notdisturbance) {
		this.msg_seting_notdisturbance = msg_seting_notdisturbance;
	}

	public boolean isMsg_seting_voice() {
		return msg_seting_voice;
	}

	public void setMsg_seting_voice(boolean msg_seting_voice) {
		this.msg_seting_voice = msg_seting_voice;
	}

	public boolean isMsg_seting_shake() {
		return msg_seting_shake;
	}

	public void setMsg_seting_shake(boolean msg_seting_shake) {
		this.msg_seting_shake = msg_seting_shake;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	/**
	 * 显示聊天图片缩略图的参数
	 */
	private String img_path_chat;


	public String getImg_path_chat() {
		return img_path_chat;
	}

	public void setImg_path_chat(String img_path_chat) {
		this.img_path_chat = img_path_chat;
	}
	

	/**
	 * 网络加载类型
	 */
	private int netType;

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

}
