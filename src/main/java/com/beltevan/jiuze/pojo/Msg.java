/*
 * Empty class with no fields or methods declared.
 */
package com.beltevan.jiuze.pojo;

public class Msg {

}
