/*
 * Initializes Connector with the application context when the process starts.
 */
package com.example.mp;

import android.app.Application;

import cn.com.mp.rmi.Connector;

public class MPApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Connector.init(this);
	}
}
