/*
 * Integer codes for a gesture-lock point's state: normal, pressed or wrong, each distinct.
 */
package com.gartezo.wifisecu.gesture;

/**
 * 锁屏常量
 */
public class Constants {
    public Constants() {
    }

    public final static int POINT_STATE_NORMAL = 0;// 正常状态
    public final static int POINT_STATE_SELECTED = 1;// 按下状态
    public final static int POINT_STATE_WRONG = 2;// 错误状态
}
