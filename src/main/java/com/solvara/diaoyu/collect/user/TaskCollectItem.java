/*
 * Plain record of public fields with no methods; status starts at 0.
 */
package com.solvara.diaoyu.collect.user;

public class TaskCollectItem {
    public String title;
    public String describe;

    public int taskFlag;
    public int totalNum;
    public int currNum;

    public int status = 0;
}
