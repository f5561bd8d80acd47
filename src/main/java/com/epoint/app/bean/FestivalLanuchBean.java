package com.epoint.app.bean;

/** A festival splash image, shown between startdate and enddate (ms). */
public class FestivalLanuchBean extends DefaultLanuchBean {
    public long startdate;
    public long enddate;
}
