package com.umeng.socialize.shareboard;

/** Stand-in for an entry of Umeng share's board: its word (a platform name or a button's showword). */
public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
