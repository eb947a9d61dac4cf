package tw.valnolix.bus;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in, test code only: a device with Play services. Robolectric has no Play services
 * app, so without this shadow the code takes its own fallbacks (LocationManager, the maps' error dialog). Use it with
 * {@code @Config(shadows = PlayServicesAvailable.class, instrumentedPackages = PlayServicesAvailable.PACKAGE)}.
 * It shadows the check behind GooglePlayServicesUtil.isGooglePlayServicesAvailable (the library's
 * zze), which GoogleApiClient's connect asks too. {@link AdvertisingId} is the same device's
 * advertising id service.
 */
@Implements(className = "com.google.android.gms.common.zze")
public class PlayServicesAvailable {
	public static final String PACKAGE = "com.google.android.gms.common";

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Device stand-in, test code only: the advertising id service of a device with Play services,
	 * answering AdvertisingIdClient.getAdvertisingIdInfo with the device's id ({@link #id}; null
	 * stands for a device without one). Add it with
	 * {@code shadows = {..., PlayServicesAvailable.AdvertisingId.class}} and its PACKAGE.
	 */
	@Implements(AdvertisingIdClient.class)
	public static class AdvertisingId {
		public static final String PACKAGE = "com.google.android.gms.ads.identifier";
		public static final String DEVICE_ID = "4d1f0b6e-2c8a-4e5b-9a37-6f20c1d8e5a4";
		public static String id = DEVICE_ID;

		@Implementation
		public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
			if (id == null) throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
			return new AdvertisingIdClient.Info(id, false);
		}
	}
}
