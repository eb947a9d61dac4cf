/*
 * Stand-in for Play services' LocationServices (the device's location service; play-services-
 * location is not served at the version the code needs). API is a real Api whose client connects
 * at once; FusedLocationApi answers from the system LocationManager's last known fix.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocationServices {
	private static final Api.zzc<Client> CLIENT_KEY = new Api.zzc<Client>();

	public static final Api<Api.ApiOptions.NoOptions> API = newApi("LocationServices.API", CLIENT_KEY);

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		@Override
		public Location getLastLocation(GoogleApiClient client) {
			Client c = client.zza(CLIENT_KEY);
			LocationManager lm = (LocationManager) c.context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
			return best;
		}
	};

	/** A real Api whose client, of the stand-in's own, connects as soon as it is asked. */
	public static Api<Api.ApiOptions.NoOptions> newApi(String name, Api.zzc<Client> key) {
		return new Api<Api.ApiOptions.NoOptions>(name, new Api.zza<Client, Api.ApiOptions.NoOptions>() {
			@Override
			public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
					GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
				return new Client(context, looper, callbacks);
			}
		}, key);
	}

	public static class Client implements Api.zzb {
		public final Context context;
		private final Looper looper;
		private final GoogleApiClient.ConnectionCallbacks callbacks;
		private boolean connected;

		Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
			this.context = context;
			this.looper = looper;
			this.callbacks = callbacks;
		}

		/** The connect call: the service is bound at once, reported on the client's thread. */
		@Override
		public void zza(final GoogleApiClient.zza callback) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					callback.zza(new ConnectionResult(ConnectionResult.SUCCESS));
				}
			});
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		/** Asked for the remote service once bound: it is there, and the client is connected. */
		@Override
		public void zza(zzp accountAccessor, Set<Scope> scopes) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					connected = true;
					callbacks.onConnected(null);
				}
			});
		}

		@Override
		public boolean zzmE() {
			return false;
		}

		@Override
		public boolean zznb() {
			return false;
		}

		@Override
		public Intent zznc() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}

		@Override
		public IBinder zzoT() {
			return null;
		}
	}
}
