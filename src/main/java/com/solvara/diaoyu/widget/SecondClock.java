/*
 * Declares a class whose only member is a private Handler field.
 */
package com.solvara.diaoyu.widget;

import android.os.Handler;

public class SecondClock {

    private Handler handler;
}
