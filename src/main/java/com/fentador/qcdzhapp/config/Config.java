/*
 * Holds the default area, login app key and app-mode flag.
 */
package com.fentador.qcdzhapp.config;

public class Config {

    public static String AREA = "460000";//默认地区为海南

    /**西安端登录*/
    public static String XINAN_APPKEY = "YOUR_XINAN_APPKEY";

    //是否app
    public boolean isApp = true;



}
