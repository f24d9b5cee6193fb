/*
 * Stand-in for Unity's player activity, the host that starts MainActivity and is not rebuilt here.
 * It is a plain Activity and does nothing more, so that MainActivity's own code runs on it.
 */
package com.solmevo.jianyan;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
