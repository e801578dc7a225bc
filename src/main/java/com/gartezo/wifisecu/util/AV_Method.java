/*
 * Drives a camera's AV channel through the AVAPIs and IOTCAPIs calls. One lazily created instance
 * sets up the AV module, opens or reopens a client channel on the IOTC session a Camera holds, and
 * then sends IO-control commands over the channel index stored on that Camera. Session checks and
 * reconnects go through IOTC_Method. initClientStart writes the channel index that most other
 * methods read back with getAvChannel, so their requests use whatever index it last stored. Many
 * methods send a command, then wait in a receive loop for one reply type, resending on some codes
 * and giving up on others; most report success as a non-negative final result.
 */
package com.gartezo.wifisecu.util;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;

/**
 * Extends AVAPIs so the unqualified avSendIOCtrl, avClientStart2, avClientStop and avServStop
 * calls and the AV_ER_ constants resolve to inherited members. Calls written as
 * AVAPIs.avSendIOCtrl reach the same static method as the unqualified ones, since this class
 * declares no method of that name.
 */
public class AV_Method extends AVAPIs {

    /**
     * Single shared instance, made on the first getTnstance call; nothing in this class sets it
     * back to null.
     */
    private static AV_Method av_api = null;

    /**
     * Last value returned by avInitialize. A negative value marks a failed set-up, and it is only
     * read inside AVInitialize.
     */
    private int avResult = -1;
    public boolean startThread = true;
    /**
     * Camera passed to the latest startIpcamStream call. That method reconnects and reopens the
     * channel through this field when a stream command fails with -20015 or -20016.
     */
    private Camera currCamera;

    /**
     * Returns the same instance on every call after the first, creating it only while av_api is
     * still null.
     */
    public static AV_Method getTnstance() {
        if (av_api == null) {
            av_api = new AV_Method();
        }
        return av_api;
    }

    public boolean AVInitialize() {
        boolean res = false;
        // Sets up the AV module with the argument 50 and keeps the raw return in avResult. Any
        // negative value gives false, zero or more gives true, and no retry is made.
        avResult = avInitialize(50);
        if (avResult < 0) {
            Log.i("iii", "AV_Method....avInitialize...failed");
            res = false;
        } else {
            Log.i("iii", "AV_Module initialize success");
            res = true;
        }
        return res;
    }

    /*
     * * 通过avclientstart获得avIndex
	 */
    public boolean initClientStart(Camera camera) {
        // Returns false without touching the stored channel when the session check fails.
        // Otherwise it ends by storing a channel index on the camera and returns true only if that
        // index is zero or more.
        boolean success = false;
        // Channel already stored on the camera. A value of zero or more is kept as it is, so a
        // camera with an open channel gets true with no new avClientStart2 call.
        int con_index = camera.getAvChannel();
        long enctype[] = new long[1];
        Log.d("iii", "initClientStart method channel: " + con_index);
        // The whole start path runs only when IOTC_Method reports the camera's session as alive.
        if (IOTC_Method.getInstance().CheckSessionAlive(camera)) {
            // Folds every negative stored value to -1, so -20016 becomes -1; the check below then
            // only has to test for below zero.
            con_index = con_index < 0 ? -1 : con_index;
            if (con_index < 0) {
                Log.i("iii", "开启服务 session: " + camera.getSessionId() + " name: " + "admin");
                // First attempt logs in with the fixed account "admin" and the camera's password,
                // with 20000 as the timeout argument. enctype is a one-slot array the call can
                // fill; its value is not read afterwards.
                con_index = avClientStart2(camera.getSessionId(), "admin", camera.getPassword(), 20000L, enctype, 0, new int[1]);
                Log.i("iii", "开启服务 channel:  " + con_index);

                // For these three codes the session itself is torn down: avClientStop, then
                // IOTC_Session_Close, then a fresh connectDevice. One more avClientStart2 follows
                // on the session id read again from the camera, now with camera.getName() as the
                // account.
                if (con_index == -20015 ||
                        con_index == -20016 ||
                        con_index == -20000) {
                    avClientStop(con_index);
                    IOTCAPIs.IOTC_Session_Close(camera.getSessionId());
                    // The reconnect result is only logged, so the retry below runs even when
                    // connectDevice returned false.
                    boolean recc = IOTC_Method.getInstance().connectDevice(camera);
                    Log.i("iii", "reconnect----recc-->  " + recc);
                    con_index = avClientStart2(camera.getSessionId(), camera.getName(), camera.getPassword(), 20000L, new long[1], 0, new int[1]);
                }
                // If the index is still negative, one last attempt uses the same arguments as the
                // retry, so this path calls avClientStart2 at most three times. With -20015, then
                // -20000, then 4, the channel becomes 4 and success is true. A first result of -3
                // skips the reconnect block and comes straight here.
                con_index = con_index < 0 ? avClientStart2(camera.getSessionId(), camera.getName(), camera.getPassword(), 20000L, new long[1], 0, new int[1]) : con_index;
                Log.i("iii", "开启服务 finally  channel:  " + con_index);
            }
            // The index is stored even when negative. A failed start therefore leaves a negative
            // channel on the camera, and the next call takes the start branch again.
            camera.setAvChannel(con_index);
            // True only for an index of zero or more, whether it was freshly opened or already
            // stored.
            success = con_index >= 0 ? true : false;
        }
        return success;
    }

    /**
     * Stops the current channel, closes the session and reconnects, returning connectDevice's
     * result. The channel is left at -1, so initClientStart has to run again before requests can
     * use a real index. A null camera returns false and nothing is closed.
     */
    public boolean remoteDisconnect(Camera camera) {
        boolean rect = false;

        if (camera != null) {
            // Stop and close come before the reconnect, so the old channel and session are
            // released before connectDevice opens a new session on the same camera.
            avClientStop(camera.getAvChannel());
            IOTCAPIs.IOTC_Session_Close(camera.getSessionId());
            Log.d("iii", "remoteDisconnect   ");
            // Marks the channel as closed before reconnecting; the -1 is what sends
            // initClientStart into its start branch.
            camera.setAvChannel(-1);
            rect = IOTC_Method.getInstance().connectDevice(camera);
        }
        return rect;
    }

    /**
     * 开启视频
     */
    public boolean startIpcamStream(Camera camera) {
        Log.i("iii", "startIpcamStream avIndex-->" + camera.getAvChannel());
        // Kept so that the reconnect steps below act on this same camera object.
        currCamera = camera;
        boolean PLAYVIDEO_START = false;
        // Two commands go out in order: 255 with two zero bytes, then 511 with eight zero bytes,
        // and the second is sent only if the first returns zero or more.
        int result = avSendIOCtrl(camera.getAvChannel(), 255, new byte[2], 2);
        if (result == -20015 ||
                result == -20016) {

            // For -20015 or -20016 the camera is reconnected and a new channel opened. The method
            // then returns whether initClientStart succeeded and resends neither stream command.
            // If remoteDisconnect returns false, no new channel is opened and false is returned.
            Log.i("iii", "startIpcamStream AV_ER_SESSION_CLOSE_BY_REMOTE\n");
            if (remoteDisconnect(currCamera)) {
                currCamera.setAvChannel(-1);
                PLAYVIDEO_START = initClientStart(currCamera);
            }


        } else if (result < 0) {
            // Other negative codes from the first command are only logged; there is no reconnect
            // and the result is false.
            Log.i("iii", "request_ipcam_stream failed--0-->" + result);
        } else {
            // Reached only when command 255 returned zero or more.
            result = avSendIOCtrl(camera.getAvChannel(), 511, new byte[8], 8);
            if (result == -20015 ||
                    result == -20016) {
                // Same recovery as for the first command: reconnect, reopen the channel, and
                // return initClientStart's result.
                Log.i("iii", "开启视频指令超时");
                if (remoteDisconnect(currCamera)) {
                    currCamera.setAvChannel(-1);
                    PLAYVIDEO_START = initClientStart(currCamera);
                }
            } else if (result < 0) {
                Log.i("iii", "开启视频指令失败-->" + result);
            } else {
                // True only when both commands returned zero or more.
                PLAYVIDEO_START = true;
            }
        }
        return PLAYVIDEO_START;
    }

    /**
     * 开启音频
     */
    public boolean startAudioStream(Camera camera) {
        // Single send of command 768 with eight zero bytes. No reply is awaited, so true only
        // means avSendIOCtrl returned zero or more.
        int result = avSendIOCtrl(camera.getAvChannel(), 768, new byte[8], 8);
        Log.i("iii", "start_ipcam_audio -->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 关闭音频
     */
    public boolean stopAudioStream(Camera camera) {
        // Same one-shot shape as startAudioStream, using command 769.
        int result = avSendIOCtrl(camera.getAvChannel(), 769, new byte[8], 8);
        Log.i("iii", "stopAudioStream result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 开启对讲
     */
    public boolean startTalkStream(Camera camera) {
        // Asks the IOTC session for an unused channel. A negative answer leaves result at -1 and
        // returns false without sending anything or changing the camera.
        int channle = IOTCAPIs.IOTC_Session_Get_Free_Channel(camera.getSessionId());
        int result = -1;
        if (channle >= 0) {
            // Stored on the camera because stopTalkStream later builds its request from
            // getSpeakChannel.
            camera.setSpeakChannel(channle);
            // Command 849, the one stopTalkStream sends, goes out before 848 with the same channel
            // payload. Its result is only logged because the next assignment replaces it, so only
            // the 848 send decides the return value.
            result = avSendIOCtrl(camera.getAvChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channle), 4);
            Log.d("iii", "stop talk stream-->" + result + "  channel:  " + channle + "  on: ");
            result = avSendIOCtrl(camera.getAvChannel(), 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channle), 4);
            Log.d("iii", "start talk stream-->" + result + "  channel:  " + channle + "  on: ");
        }
        return result >= 0 ? true : false;
    }

    /**
     * 关闭对讲
     */
    public boolean stopTalkStream(Camera camera) {
        // Only this send decides the return value. avServStop runs whatever the send returned, its
        // result is discarded, and it takes getSpeakChannelSend, a different getter from the one
        // used to build the request.
        int result = avSendIOCtrl(camera.getAvChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(camera.getSpeakChannel()), 4);
        avServStop(camera.getSpeakChannelSend());
        return result >= 0 ? true : false;
    }

    /**
     * mod and EncrypType come from new arrays, so both are always sent as 0. getBytes uses the
     * platform default charset, so a non-ASCII SSID or password takes more than one byte per
     * character.
     */
    public boolean setCurrentWifi(int channel, String wifiname, String passsword) {
        byte[] ssid = wifiname.getBytes();
        byte[] password = passsword.getBytes();
        byte[] mod = new byte[1];
        byte[] EncrypType = new byte[1];
        // The channel index comes in directly rather than from a Camera, and 76 is passed as the
        // request length. No reply is read here, so true only means the send returned zero or
        // more.
        int result = avSendIOCtrl(channel, 834,
                AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password, mod[0], EncrypType[0]), 76);
        Log.i("iii", "setCurrentWifi avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 获取当前连接的wifi
     */
    public boolean getCurrentWifi(Camera camera) {

        // The request goes out once and, on a negative result, exactly once more; the reply itself
        // is not received here. For example, -20013 then 0 returns true, and two negatives return
        // false.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                836,
                AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.parseContent(),
                4
        );
        // The retry is immediate, with no pause between the two sends.
        if (result < 0) {
            result = avSendIOCtrl(
                    camera.getAvChannel(),
                    836,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.parseContent(),
                    4
            );
        }
        Log.i("iii", "request_getCurrentWifi result-->" + result);
        return result >= 0 ? true : false;
    }


    /**
     * 获取wifi列表
     */
    public boolean getWifiList(Camera camera) {
        // Same one-retry send as getCurrentWifi, with command 832 and the request built by
        // SMsgAVIoctrlListWifiApReq.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                832,
                AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(),
                4
        );
        if (result < 0) {
            result = avSendIOCtrl(
                    camera.getAvChannel(),
                    832,
                    AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(),
                    4
            );
        }
        Log.i("iii", "list wifi requestSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 获取视频像素
     */
    public boolean getVideoQuality(Camera camera, byte[] data) {
        // Loop flag, set to false only when a non-negative reply arrives. Every failure leaves the
        // loop through break with result still negative.
        boolean success = true;
        Log.i("iii", "getVideoQuality avSendIOCtrl camera.getAvChannel()-->" + camera.getAvChannel());
        // Command 802 carries the channel index in its payload, and the reply type awaited below
        // is 803. data is the caller's buffer; the reply is written into it, up to data.length
        // bytes.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                802,
                AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(camera.getAvChannel()),
                8
        );

        // If the first send fails, the loop is skipped and false is returned with no receive
        // attempted.
        if (result >= 0) {
            // Receive loop, with the same shape in every get/set method below, and no cap on
            // attempts. For AV_ER_DATA_NOREADY it waits 30 ms and resends. For -20013 and -20014
            // it resends at once. It ends when a non-negative result arrives (true), a resend fails
            // (false), any other negative code comes back (false), or the sleep is interrupted.
            while (success) {
                int[] type = new int[1];
                // A fresh array holding the expected type on each pass, so nothing avRecvIOCtrl
                // writes into it is reused by the next receive.
                type[0] = 803;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getVideoQuality--ret--> " + result);

                // A successful resend does not end the loop. success is still true, so the next
                // pass receives again: NOREADY, resend 0, then a reply of 20 ends with true.
                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                AVAPIs.avSendIOCtrl(
                                        camera.getAvChannel(),
                                        802,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        // The interrupt comes before the resend, so result is still
                        // AV_ER_DATA_NOREADY and the method returns false.
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    // Resent straight away with no pause, unlike the NOREADY case.
                    result = AVAPIs.avSendIOCtrl(
                            camera.getAvChannel(),
                            802,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    // These four codes end the wait at once with no resend, leaving result
                    // negative.
                    break;
                } else if (result < 0) {
                    // Any other error ends the wait.
                    break;
                } else {
                    // Any zero or positive result is taken as the reply, including 0, and ends the
                    // loop with true.
                    success = false;
                }
            }
        }
        // The logged and returned value is the last send or receive result, so a failed resend
        // shows its own code rather than the receive error before it.
        Log.i("iii", "getVideoQuality avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 设置视频像素
     */
    public boolean setVideoQuality(Camera camera, byte mod, byte[] data) {
        boolean success = true;
        // Same send-and-wait shape as getVideoQuality, with command 800 carrying the channel and
        // mod, awaiting reply type 865. Every resend rebuilds the request from the same mod.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                800,
                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(camera.getAvChannel(), mod),
                8
        );
        if (result >= 0) {
            while (success) {
                int[] type = new int[1];
                type[0] = 865;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getVideoModule--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        800,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(camera.getAvChannel(), mod),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    // Rebuilds and resends the set request rather than just waiting again, so the
                    // device may receive the same mod more than once.
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            800,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    // Any non-negative result ends the loop with true; there is no special case
                    // for 12 here, so a result of 12 counts as the reply.
                    success = false;
                }

            }
        }
        Log.i("iii", "setVideoQuality avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 获取视频模式
     */
    public boolean getVideoOrien(Camera camera, byte[] data) {
        boolean GET_VIDEOMODE_REQ_START = true;
        // Command 882 carries the channel index, and reply type 883 is awaited. Unlike the quality
        // loops, a result of exactly 12 is not taken as the reply: it triggers a resend and
        // another receive.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                882,
                AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                8
        );
        if (result >= 0) {
            while (GET_VIDEOMODE_REQ_START) {
                int[] type = new int[1];
                type[0] = 883;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getVideoOrien--ret--> " + result + ",camera.getAvChannel()=" + camera.getAvChannel());

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                AVAPIs.avSendIOCtrl(
                                        camera.getAvChannel(),
                                        882,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = AVAPIs.avSendIOCtrl(
                            camera.getAvChannel(),
                            882,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (12 == result) {
                    // For example, 12 leads to a resend returning 0, and a next reply of 40 ends
                    // the method with true. A resend returning a negative code ends it with false.
                    result = AVAPIs.avSendIOCtrl(
                            camera.getAvChannel(),
                            882,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result < 0) {
                    break;
                } else {
                    // Any other non-negative result ends the loop with true; the break leaves at
                    // once.
                    GET_VIDEOMODE_REQ_START = false;
                    break;
                }

            }
        }
        Log.i("iii", "getVideoOrien avSendIOCtrl result-->" + result + ",camera.getAvChannel()=" + camera.getAvChannel());
        return result >= 0 ? true : false;
    }

    /**
     * 设置视频模式
     */
    public boolean setVideoOrien(Camera camera, byte mod, byte[] data) {
        boolean SET_VIDEOMODE_START = true;
        // Mirrors getVideoOrien with command 880 carrying mod and reply type 881, including the
        // resend when the result is exactly 12.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                880,
                AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                8
        );
        if (result >= 0) {
            while (SET_VIDEOMODE_START) {
                int[] type = new int[1];
                type[0] = 881;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getVideoOrien--ret--> " + result + ",camera.getAvChannel()=" + camera.getAvChannel());

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        880,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            880,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (12 == result) {
                    // The resend reuses the same mod, so a result of 12 makes the device see the
                    // same setting again.
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            880,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result < 0) {
                    break;
                } else {
                    SET_VIDEOMODE_START = false;
                    break;
                }

            }
        }
        Log.i("iii", "setVideoOrien avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 设置sd卡格式化
     */
    public boolean setSdFormate(Camera camera, byte mod, byte[] data) {
        boolean success = true;
        // Sends command 896, built with SMsgAVIoctrlSetVideoModeReq from the channel and mod, and
        // waits for reply type 897. No case handles 12, so such a result ends the loop as the
        // reply.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                896,
                AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                8
        );
        if (result >= 0) {
            while (success) {
                int[] type = new int[1];
                type[0] = 897;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getVideoModule--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        896,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            896,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    success = false;
                }

            }
        }
        Log.i("iii", "setSdFormate avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 获取移动侦测
     */
    public boolean getMotionDetect(Camera camera, byte[] data) {
        boolean GETMOTIONDETECT_REQ_START = true;
        // Command 806 with reply type 807; a result of exactly 12 triggers a resend, as in
        // getVideoOrien.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                806,
                AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                8
        );
        if (result >= 0) {
            while (GETMOTIONDETECT_REQ_START) {
                int[] type = new int[1];
                type[0] = 807;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getMotionDetect--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        806,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            806,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016) {
                    break;
                } else if (result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    // Unlike the other loops, these two codes return false at once and skip the
                    // final log. -20015 and -20016 above still break out to it.
                    return false;
                } else if (12 == result) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            806,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result < 0) {
                    break;
                } else {
                    // The loop ends through the flag alone, on the next while check, with result
                    // non-negative.
                    GETMOTIONDETECT_REQ_START = false;
                }

            }
        }
        Log.i("iii", "getMotionDetect avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 设置移动侦测
     */
    public boolean setMotionDetect(Camera camera, byte mod, byte[] data) {
        boolean success = true;
        // Command 804 carrying the channel and mod, with reply type 805. There is no case for 12,
        // so any non-negative result counts as the reply.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                804,
                AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                8
        );
        if (result >= 0) {
            while (success) {
                int[] type = new int[1];
                type[0] = 805;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getMotionDetect--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        804,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            804,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    success = false;
                }

            }
        }
        Log.i("iii", "setMotionDetect avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 获取录制模式
     */
    public boolean getRecordModel(Camera camera, byte[] data) {
        boolean GETRECORD_REQ_START = true;
        // Command 786, built by SMsgAVIoctrlGetVideoModeReq from the channel index, with reply
        // type 787. No resend on 12.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                786,
                AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                8
        );
        if (result >= 0) {
            while (GETRECORD_REQ_START) {
                int[] type = new int[1];
                type[0] = 787;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getRecordModel--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        786,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            786,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(camera.getAvChannel()),
                            8
                    );

                    if (result < 0) {
                        break;
                    }
                } else if (
                        result == -20015 ||
                                result == -20016 ||
                                result == AV_ER_TIMEOUT ||
                                result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    GETRECORD_REQ_START = false;
                }

            }
        }
        Log.i("iii", "getRecordModel avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * 设置录制模式
     */
    public boolean setRecordModel(Camera camera, byte mod, byte[] data) {
        boolean success = true;
        // Command 784 carrying the channel and mod, with reply type 785; same loop as
        // setMotionDetect.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                784,
                AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                8
        );
        if (result >= 0) {
            while (success) {
                int[] type = new int[1];
                type[0] = 785;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getRecordModel--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        784,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            784,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(camera.getAvChannel(), mod),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    success = false;
                }

            }
        }
        Log.i("iii", "setRecordModel avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }


    /**
     * 获取ipc设置
     */
    public boolean getIpcamDevinfo(Camera camera, byte[] data) {
        boolean IPCAM_DEVINFO_REQ_START = true;
        // Command 816, built from the channel index by SMsgAVIoctrlGetEnvironmentReq, with reply
        // type 817. A result of exactly 12 is logged and triggers a resend, as in the video mode
        // loops.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                816,
                AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                8
        );
        if (result >= 0) {
            while (IPCAM_DEVINFO_REQ_START) {
                int[] type = new int[1];
                type[0] = 817;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getIpcamDevinfo--ret--> " + result + ", AvChannel=" + camera.getAvChannel());

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        816,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            816,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (12 == result) {
                    Log.i("iii", "--数据不全--asfafasfasfas--->" + result);
                    // A failed resend breaks out with that negative code as the result, and the
                    // method returns false.
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            816,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                            8
                    );

                    if (result < 0) {
                        break;
                    }
                } else if (result < 0) {
                    break;
                } else {
                    // Any other non-negative result ends the loop with true, and the caller reads
                    // the reply from data.
                    IPCAM_DEVINFO_REQ_START = false;
                    break;
                }

            }
        }
        Log.i("iii", "getIpcamDevinfo avSendIOCtrl result-->" + result + ", camera.getAvChannel()=" + camera.getAvChannel());
        return result >= 0 ? true : false;
    }

    /**
     * 设置输入密码
     */
    public boolean setDevicePassword(int channel, String orginPass, String destPass, byte[] data) {
        boolean success = true;
        // Works on a raw channel index rather than a Camera. The request length is 64, and the
        // request is built from the old and new password strings, then rebuilt from them on every
        // resend. Reply type 819 is awaited, and there is no case for 12.
        int result = AVAPIs.avSendIOCtrl(
                channel,
                818,
                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(orginPass, destPass),
                64
        );
        if (result >= 0) {
            while (success) {
                int[] type = new int[1];
                type[0] = 819;
                result = AVAPIs.avRecvIOCtrl(
                        channel,
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "setDevicePassword--ret--> " + result);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                AVAPIs.avSendIOCtrl(
                                        channel,
                                        818,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(orginPass, destPass),
                                        64
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = AVAPIs.avSendIOCtrl(
                            channel,
                            818,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(orginPass, destPass),
                            64
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    success = false;
                }

            }
        }
        Log.i("iii", "setDevicePassword avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

    /**
     * Only the request is sent; the format reply is not read here.
     */
    public boolean getAudioFormat(int channel) {
        // Command 810 on a raw channel index; true only means the send returned zero or more.
        int result = avSendIOCtrl(channel, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(), 8);
        Log.i("iii", "getAudioFormat avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }


    // Get the IPCAM Time
    public boolean getTimeZone(Camera camera, byte[] data) {
        boolean GET_IPC_TIME_REQ_START = true;
        // Command 20480, built from the channel index, with reply type 20482 awaited. The 12 check
        // comes before the -20013/-20014 check here, but the values differ, so the order does not
        // change which branch runs.
        int result = avSendIOCtrl(
                camera.getAvChannel(),
                20480,
                AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                8
        );

        if (result >= 0) {
            while (GET_IPC_TIME_REQ_START) {
                int[] type = new int[1];
                type[0] = 20482;
                result = AVAPIs.avRecvIOCtrl(
                        camera.getAvChannel(),
                        type,
                        data,
                        data.length,
                        20000
                );
                Log.i("iii", "current getTimeZone--ret--> " + result + ", AvChannel=" + camera.getAvChannel());
                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result =
                                avSendIOCtrl(
                                        camera.getAvChannel(),
                                        20480,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                                        8
                                );
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (result == 12) {
                    // Exactly 12 triggers a resend of 20480, and the loop then receives again.
                    result =
                            avSendIOCtrl(
                                    camera.getAvChannel(),
                                    20480,
                                    AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                                    8
                            );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(
                            camera.getAvChannel(),
                            20480,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(camera.getAvChannel()),
                            8
                    );
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    // Any other non-negative result ends the loop with true, and the reply is in
                    // the caller's data buffer.
                    GET_IPC_TIME_REQ_START = false;
                    break;
                }

            }
        }
        Log.i("iii", "getTimeZone avSendIOCtrl result-->" + result + ", camera.getAvChannel()=" + camera.getAvChannel());
        return result >= 0 ? true : false;
    }

    // set the camera time
    public boolean setTimeZone(Camera camera, int channel, int mod, int year, int month, int day, int hour, int minute, int sec, int zone) {
        // mod, the date and time fields and zone go straight into the SMsgAVIoctrlTimeZone request
        // on the given channel index, with 64 as the length. Every resend rebuilds it from the
        // same values, so a retry sends the original time rather than a later one.
        int result = avSendIOCtrl(
                channel,
                20481,
                AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(mod, year,
                        month, day, hour, minute, sec, zone),
                64);
        Log.i("iii", "setTimeZone avSendIOCtrl result-->" + result);
        // A failed first send skips the loop, and false is returned with no receive.
        if (result >= 0) {
            boolean SET_IPC_TIME_RESP = true;
            while (SET_IPC_TIME_RESP) {
                int[] type = new int[1];
                type[0] = 20483;
                // A new 64-byte buffer on each pass. The reply is received into it and then
                // dropped, so the caller learns only true or false.
                byte[] data = new byte[64];
                result = AVAPIs.avRecvIOCtrl(
                        channel,
                        type,
                        data,
                        data.length,
                        20000
                );

                Log.i("iii", "current getTimeZone--ret--> " + result + ", AvChannel=" + channel);

                if (result == AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        result = avSendIOCtrl(
                                channel,
                                20481,
                                AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(mod, year,
                                        month, day, hour, minute, sec, zone),
                                64);
                        if (result < 0) {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                } else if (12 == result) {
                    result = avSendIOCtrl(channel,
                            20481,
                            AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(mod, year,
                                    month, day, hour, minute, sec, zone),
                            64);
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20014 ||
                        result == -20013) {
                    result = avSendIOCtrl(channel,
                            20481,
                            AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(mod, year,
                                    month, day, hour, minute, sec, zone),
                            64);
                    if (result < 0) {
                        break;
                    }
                } else if (result == -20015 ||
                        result == -20016 ||
                        result == AV_ER_TIMEOUT ||
                        result == AV_ER_INVALID_SID) {
                    break;
                } else if (result < 0) {
                    break;
                } else {
                    // Any non-negative reply other than 12 ends the loop with true.
                    SET_IPC_TIME_RESP = false;
                    break;
                }

            }
        }


        // Unlike the other loop methods, the final result is not logged here; only the first
        // send's result was logged.
        return result >= 0 ? true : false;
    }

    /**
     * 远程升级
     */
    public boolean setRemoteUpdate(Camera camera) {
        // Single send of command 808 with the request from SMsgAVIoctrlGetSupportStreamReq and
        // length 4. No reply is read, so true only means the send returned zero or more.
        int result = AVAPIs.avSendIOCtrl(camera.getAvChannel(), 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent(), 4);
        Log.i("iii", "setTimeZone avSendIOCtrl result-->" + result);
        return result >= 0 ? true : false;
    }

}
