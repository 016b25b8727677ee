/*
 * One hook, setData, handed a view_id string by its caller.
 */
package com.solvara.diaoyu.cusinterface;

public interface ForumInterface {
    public void setData(String view_id);
}
