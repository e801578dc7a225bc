/*
 * Declares a single boolean callback, backCall, that an implementing class answers when it is
 * called.
 */
package com.gartezo.wifisecu.interfacee;

/**
 * 描述：fragment里的返回键监听
 */
public interface FragmentCallBack {

    boolean backCall();

}
