package com.lemon.chess;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;

/**
 * The application. Message what == 0 on handler means the user has just agreed to the policy:
 * the ad SDK, which waits for that consent, is set up then.
 */
public class MMUApplication extends Application {
	private static MMUApplication instance;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				HiAd.getInstance(instance).enableUserInfo(true);
				HiAd.getInstance(instance).initLog(true, Log.INFO);
			}
		}
	};

	public static MMUApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
