// Stand-in for the Google Mobile Ads request: an empty request from its builder. Nothing is sent.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
