/*
 * Empty serializable class that holds only its serialVersionUID.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

public class RechargeBean implements Serializable{

	private static final long serialVersionUID = -5416035051885391892L;
}
