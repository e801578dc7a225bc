/*
 * Stores each user's UserInfo in the private "user_info" preferences file, keyed by user name, as
 * Base64 of Java-serialized bytes, next to a "lastuser" entry that holds the latest user name.
 * saveCamera and logout read, modify and write back the record named by the static
 * LoginActivity.LASTUSER, which changeUser reassigns. changeUser copies the record to the new
 * name, deletes the old key, then updates the last-user name both in memory and on disk. Writers
 * are synchronized on the class; readers are not.
 */
package com.gartezo.wifisecu.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.gartezo.wifisecu.activity.LoginActivity;
import com.telrotor.database.BSystemDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class UserInfoUtil {
    public static final String TAG = "userInfoUtil";
    /**
     * 存储用户信息的xml文件里保存最近登录用户名的key
     */
    public static final String LASTUSER = "lastuser";


    /**
     * @param mContext
     * @param username
     * @param userInfo
     * @return 保存用户信息，返回是否保存成功
     */
    public synchronized static boolean saveUserInfo(Context mContext,
                                                    String username, UserInfo userInfo) {

        boolean result = false;

        // Rejects a null or empty name or a null record without writing anything.
        if (username == null || username.length() == 0 || userInfo == null) {
            Log.i("lbq", "---->>>saveUserInfo fail + user=" + username + ",userInfo=" + userInfo);
            // 先判断字符串是否为空，避免null做key
            return result;
        }

        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream;
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Serializes the whole object graph; a non-serializable element raises an IOException,
            // so the method returns false.
            objectOutputStream.writeObject(userInfo);
            // Base64 is needed because SharedPreferences stores strings, not bytes.
            String objectInStr = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象（第一步）
            SharedPreferences.Editor mEdit = sp.edit();// 实例化SharedPreferences.Editor对象（第二步）
            mEdit.putString(username, objectInStr);// 用putString的方法保存数据
            // commit writes synchronously and reports success, which becomes the return value.
            result = mEdit.commit();// 提交当前数据
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 通过用户名得到某个用户（key）所对应的value
     *
     * @param mContext
     * @param user
     * @return userInfo
     */
    public static UserInfo getUserInfo(Context mContext, String user) {

        UserInfo userInfoObj = null;

        // A null or empty name returns null without reading.
        if (user == null || user.length() == 0) {
            Log.i("lbq", "---->>>getUserInfo fail");
            return userInfoObj;
        }

        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象,参数1是存储文件的名称,参数2是文件的打开方式,当文件不存在时,直接创建,如果存在,则直接使用

        // A missing key returns null, and callers such as saveCamera and logout dereference the
        // result.
        if (sp.contains(user)) {

            String object = "";

            try {
                object = sp.getString(user, "");

                // Base64.decode throws IllegalArgumentException on malformed text, which is not
                // among the caught types and reaches the caller.
                byte[] userInfoArray = Base64.decode(object.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(userInfoArray);
                ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);

                // Any caught failure leaves userInfoObj null.
                userInfoObj = (UserInfo) objectInputStream.readObject();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return userInfoObj;

    }

    /**
     * 保存最新的用户名
     *
     * @param mContext
     * @param username
     * @return
     */
    public synchronized static boolean saveLastUser(Context mContext,
                                                    String username) {
        boolean result = false;

        // Null or empty names are not stored, and false is returned.
        if (username == null || username.length() == 0) {
            return result;// 先判断字符串是否为空，避免null做key
        }

        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象（第一步）
        SharedPreferences.Editor mEdit = sp.edit();// 实例化SharedPreferences.Editor对象（第二步）
        mEdit.putString(LASTUSER, username);// 用putString的方法保存数据

        result = mEdit.commit();// 提交当前数据

        return result;
    }

    /**
     * 获取最近登录的用户名
     *
     * @param mContext
     * @return
     */
    public static String getLastUser(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象,参数1是存储文件的名称,参数2是文件的打开方式,当文件不存在时,直接创建,如果存在,则直接使用
        // Returns an empty string when no user has been saved.
        return sp.getString(LASTUSER, "");

    }

    /**
     * 判断某个key是否存在
     *
     * @param mContext
     * @param key
     * @return
     */
    public static boolean isKeyExist(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象,参数1是存储文件的名称,参数2是文件的打开方式,当文件不存在时,直接创建,如果存在,则直接使用
        // Works for any key, including the "lastuser" entry.
        return sp.contains(key);
    }


    /**
     * 将旧用户的信息转存到新用户名下，并更新最近登录的用户
     *
     * @param mContext
     * @param oldUser
     * @param newUser
     */
    public synchronized static void changeUser(Context mContext,
                                               String oldUser, String newUser) {

        // The comparison ignores case, so a rename from "Tom" to "tom" returns without moving
        // anything.
        if (oldUser == null || oldUser.length() == 0 || newUser == null
                || newUser.length() == 0 || oldUser.equalsIgnoreCase(newUser)) {

            // 先判断字符串是否为空，避免null做key,
            // 如果oldUser.equalsIgnoreCase(newUser)表示用户名没有变动
            return;
        }

        // 1.保存newUser对应的key
        UserInfo oldUserInfo = getUserInfo(mContext, oldUser);
        // If oldUser has no record, getUserInfo returns null and saveUserInfo rejects it, yet the
        // old key is still removed and the last user is still updated.
        saveUserInfo(mContext, newUser, oldUserInfo);

        // 2.删除oldUser对应的key
        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象（第一步）
        SharedPreferences.Editor mEdit = sp.edit();// 实例化SharedPreferences.Editor对象（第二步）
        // Removal comes after the copy, so the record is already saved under newUser.
        mEdit.remove(oldUser);// 删除旧用户的数据
        mEdit.commit();// 提交当前数据

        // 3.更改lastUser对应的
        LoginActivity.LASTUSER = newUser;
        // The static name was updated just before this call, so later saveCamera and logout calls
        // in this process use newUser.
        saveLastUser(mContext, newUser);

        // 4. the host data (BSystemDB) is keyed by user name too: move it to newUser
        new BSystemDB(mContext).ChangeUser(oldUser, newUser);

    }

    /**
     * 判断uid在list里是否已经存在
     *
     * @param mList
     * @param uid
     */
    public static boolean isUidExist(List<Camera> mList, String uid) {
        boolean result = false;
        // A null or empty list contains no UID.
        if (mList == null || mList.size() == 0) {
            return result;
        }

        for (Camera camera : mList) {
            // Matching ignores case, as in saveCamera.
            if (camera.getUid().equalsIgnoreCase(uid)) {
                result = true;
                break;
            }
        }

        return result;

    }

    /**
     * 根据uid在当前用户的摄像头列表中匹配，匹配到则替换为newCamera并保存，匹配不到则不保存
     *
     * @param mContext
     * @param newCamera
     */
    public static synchronized void saveCamera(Context mContext, Camera newCamera) {
        // Keys the lookup by the in-memory LoginActivity.LASTUSER, not by the stored "lastuser"
        // entry.
        UserInfo userInfo = UserInfoUtil.getUserInfo(mContext, LoginActivity.LASTUSER);
        List<Camera> localList = userInfo.getCameraList();
        // A camera whose UID is not already listed is never added, so an empty list saves nothing.
        if (localList == null || localList.size() == 0) {
            return;
        }
        for (int i = 0; i < localList.size(); i++) {
            Camera camera = localList.get(i);
            if (camera.getUid().equalsIgnoreCase(newCamera.getUid())) {
                // Replaces only the first case-insensitive UID match, then saves and returns,
                // which leaves any later duplicates unchanged.
                localList.set(i, newCamera);
                userInfo.setCameraList(localList);
                UserInfoUtil.saveUserInfo(mContext, LoginActivity.LASTUSER, userInfo);
                return;
            }
        }
    }

    /**
     * 退出登录
     *
     * @param mContext
     */
    public static void logout(Context mContext, boolean isForget) {
        UserInfo info = UserInfoUtil.getUserInfo(mContext,
                LoginActivity.LASTUSER);
        // Gesture unlock is turned off only when isForget is set.
        if (isForget) {
            info.setGestureEnable(false);
        }
        // The record is written back even when nothing changed.
        saveUserInfo(mContext, LoginActivity.LASTUSER, info);
        Intent intent = new Intent(mContext, LoginActivity.class);
        // CLEAR_TOP finishes activities above an existing LoginActivity in the task; because
        // FLAG_ACTIVITY_NEW_TASK is not set, mContext is expected to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

}
