/*
 * Loads the stored record of the user named by LoginActivity.LASTUSER and returns that user's
 * camera at the given index; a saved record with a camera list must exist, and the index must be
 * in range.
 */
package com.gartezo.wifisecu.util;

import android.content.Context;

import com.gartezo.wifisecu.activity.LoginActivity;

import java.util.List;

/**
 * 描述：获取当前用户摄像头列表中指定位置的摄像头
 */
public class CameraUtil {
    public static Camera getCameraFromPostion(Context mContext, int position) {
        UserInfo userInfo = UserInfoUtil.getUserInfo(mContext,
                LoginActivity.LASTUSER);
        List<Camera> list = userInfo.getCameraList();
        return list.get(position);
    }
}
