/*
 * Holds two static values: a flag set to false and the app's package identifier.
 */
package com.lemon.publish;

public class PublishConfig {
	public static boolean enabled = false;
	public static String publishId = "net.uuapps.play.chinachess.huawei";  //本软件对应的包名
}
