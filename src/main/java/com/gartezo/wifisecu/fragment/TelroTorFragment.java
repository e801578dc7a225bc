/*
 * Declares an empty support Fragment subclass that adds no behavior.
 */
package com.gartezo.wifisecu.fragment;

import android.support.v4.app.Fragment;

public class TelroTorFragment extends Fragment{
}
