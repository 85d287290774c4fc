/*
 * Stand-in for Google+ (com.google.android.gms.plus), which no registry serves. Written from this
 * app's calls (GoogleNetwork), not from the library's code. There is no Google+ service here: a
 * client built with this API fails to connect with SERVICE_MISSING.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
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

/**
 * The Google+ API and its sign-in scope, for a {@code GoogleApiClient.Builder}.
 */
public final class Plus {

	private Plus() {
	}

	/**
	 * The client that play-services 8.4.0 builds for this API (its client interface has
	 * obfuscated names): connecting reports that the service is missing.
	 */
	private static final class PlusClient implements Api.zzb {
		@Override
		public void zza(GoogleApiClient.zza callbacks) {
			callbacks.zza(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public void zza(zzp accountAccessor, Set<Scope> scopes) {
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

	private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<PlusClient>();

	private static final Api.zza<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new Api.zza<PlusClient, Api.ApiOptions.NoOptions>() {
		@Override
		public PlusClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
				GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
			return new PlusClient();
		}
	};

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
}
