// Stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service a
// GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api {
}
