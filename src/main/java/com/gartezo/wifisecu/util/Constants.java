package com.gartezo.wifisecu.util;

import java.io.RandomAccessFile;

/**
 * Screen size and live-view / recording state shared by the camera screens.
 */
public class Constants {
	public static int screenWidth;
	public static int screenHeight;
	public static boolean HIGHVIDEO = false;
	public static boolean VIDEO_TIME_OUT = false;
	public static boolean GOTONEXT = false;
	public static boolean isRecord = false;
	public static RandomAccessFile recordFile;
	public static long startTime;
	public static long frameTime;
}
