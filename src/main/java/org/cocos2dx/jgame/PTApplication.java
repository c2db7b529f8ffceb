/*
 * Loads the native library "megjb" when the application process starts.
 */
package org.cocos2dx.jgame;

import android.app.Application;

public class PTApplication extends Application {
	@Override
	public void onCreate() {
		System.loadLibrary("megjb");
	}
}
