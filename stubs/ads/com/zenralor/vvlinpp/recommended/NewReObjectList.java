// Stand-in for the recommended-apps feed, an ad service that is not rebuilt: loading it finds
// no recommended apps.
package com.zenralor.vvlinpp.recommended;

public class NewReObjectList {

	public static void InitADInfo() {
	}
}
