package com.epoint.app.bean;

/** The default splash image of the launch config. */
public class DefaultLanuchBean {
    public int isfull;// 1 为全屏
    public String during;// 停留秒数
    // image paths: ...filename=NAME
    public String phone;
    public String pad_vertical;
    public String pad_horizontal;
}
