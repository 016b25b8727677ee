/*
 * Single select method receiving an untyped Object that the implementer casts.
 */
package com.solvara.diaoyu.cusinterface;

public interface OnSelectListener {
    public void select(Object view);
}
