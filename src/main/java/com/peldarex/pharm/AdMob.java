/*
 * Builds an ad request that marks the emulator and three specific devices as test devices, so
 * those receive test ads.
 */
package com.peldarex.pharm;

import com.google.android.gms.ads.AdRequest;

public class AdMob {
	public static AdRequest getRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("8E9FFC6DD312EC3DFE95BE34A30D8F8E")
			.addTestDevice("E92B09DF8D8C63C8A399BDEBAB5116CB")
			.addTestDevice("863F832078A6A90E9D1EC306D6FE36B3");

		return adRequestBuilder.build();		
	}
}
