package com.ring3.util;

/** The ad unit ids of the banners on the Local and More tabs. */
public class AdsUtil {

	public static String str_Ads_One = "ring-banner-local";
	public static String str_Ads_Two = "ring-banner-more";
}
