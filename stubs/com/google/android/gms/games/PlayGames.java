// Stand-in for Play Games Services v2's PlayGames: one local player and its clients, the same for every activity.
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Each getter ignores its activity and returns one shared client, where Play Games gives a client
 * for that activity.
 */
public class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final AchievementsClient achievementsClient = new AchievementsClient();
    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private static final PlayersClient playersClient = new PlayersClient();

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return achievementsClient;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboardsClient;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return playersClient;
    }
}
