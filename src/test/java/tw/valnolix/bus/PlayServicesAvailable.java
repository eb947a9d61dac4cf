package tw.valnolix.bus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Play services: Robolectric has no Play services app, so without this shadow the
 * code takes its own fallbacks (LocationManager, the maps' error dialog). Use it with
 * {@code @Config(shadows = PlayServicesAvailable.class, instrumentedPackages = PlayServicesAvailable.PACKAGE)}.
 * It shadows the check behind GooglePlayServicesUtil.isGooglePlayServicesAvailable (the library's
 * zze), which GoogleApiClient's connect asks too.
 */
@Implements(className = "com.google.android.gms.common.zze")
public class PlayServicesAvailable {
	public static final String PACKAGE = "com.google.android.gms.common";

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
