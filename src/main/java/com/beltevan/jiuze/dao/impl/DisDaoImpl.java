/*
 * Declares an empty public class with no fields or methods.
 */
package com.beltevan.jiuze.dao.impl;

public class DisDaoImpl {
}
