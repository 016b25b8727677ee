/*
 * Serializable record for one ad entry; openType starts at 0 unless a caller assigns it.
 */
package com.solvara.diaoyu.collect.ad;

import java.io.Serializable;

public class AdCollectItem implements Serializable {
    public String type;
    public String pic;
    public String title;
    public String url;
    public int tid;
    public int openType = 0;//打开方式，0为WebView打开，1为浏览器打开
}
