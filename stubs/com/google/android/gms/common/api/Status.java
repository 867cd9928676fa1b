// Stand-in for Google Play services' Status (type only, for the sign-in internals).
package com.google.android.gms.common.api;

public class Status implements Result {
}
