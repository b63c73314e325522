/*
 * Declares the class Upadate, which has no fields or methods.
 */
package com.beltevan.jiuze.tools;

public class Upadate {}
