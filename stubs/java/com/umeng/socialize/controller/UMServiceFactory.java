/*
 * Stand-in for the umeng social SDK's service factory (UMServiceFactory): hands out a share
 * service for a descriptor string (the stand-in's services keep no state of their own).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
