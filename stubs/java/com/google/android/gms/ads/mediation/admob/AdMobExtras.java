// Stand-in for Google Mobile Ads (not the real SDK): targeting extras for a request. The stand-in
// fills every request alike, so the extras are not read.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	public AdMobExtras(Bundle extras) {
	}
}
