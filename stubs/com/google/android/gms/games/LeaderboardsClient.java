// Stand-in for Play Games Services v2's LeaderboardsClient (type only: the code calls none of its members).
package com.google.android.gms.games;

public class LeaderboardsClient {
}
