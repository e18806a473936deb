package com.gm.ultraspeed.customConponent.anim;

/**
 * 该接口定义的所有方法，均由被外类自行调用
 */
public interface AnimInterface {

    /**
     * 在线状态切换为连接状态时，局部动画的播放
     */
    void showCurToConnectAnim();

    /**
     * 在线状态切换为连接状态时的过渡动画
     */
    void showCurToConnectTransitionAnim();

    /**
     * 已连接状态切换到非在线的非活跃状态时，局部动画的播放
     */
    void showConnectToOriginalAnim();

    /**
     * 已连接状态切换到非在线的非活跃状态时的过渡动画
     */
    void showConnectToOriginalTransitionAnim();

    /**
     * 已连接状态切换到非在线的活跃状态时，局部动画的播放
     */
    void showConnectToPauseAnim();

    /**
     * 已连接状态切换到非在线的活跃状态时，动画的播放
     */
    void showConnectToPauseTransitionAnim();


    /**
     * 取消 {@link #showCurToConnectTransitionAnim()}
     */
    void stopCurToConnectTransitionAnim();

    /**
     * 取消 {@link #showCurToConnectAnim()}
     */
    void stopCurToConnectAnim();

    /**
     * 取消 {@link #showConnectToOriginalTransitionAnim()}
     */
    void stopConnectToOriginalTransitionAnim();

    /**
     * 取消 {@link #showConnectToOriginalAnim()}
     */
    void stopConnectToOriginalAnim();

    /**
     * 取消 {@link #showConnectToPauseTransitionAnim()}
     */
    void stopConnectToPauseTransitionAnim();

    /**
     * 取消 {@link #showConnectToPauseAnim()}
     */
    void stopConnectToPauseAnim();
}
