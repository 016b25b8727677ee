/*
 * Single getter returning a String; the implementer decides what text it holds.
 */
package com.solvara.diaoyu.cusinterface;

/**
 * 返回论坛text 的信息
 */
public interface ForumItemInterface {
    public String getText();
}
