/*
 * One no-argument method, onCreateFinish, returning nothing.
 */
package com.solvara.diaoyu.cusinterface;

public interface ViewCreateInterface {
    /**
     * view 绘制成功之后
     * 可以调用这个，当布局成功之后，可以处理自己的一些逻辑
     */
    public void onCreateFinish();
}
