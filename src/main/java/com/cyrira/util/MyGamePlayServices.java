/*
 * Wraps Google Play Games sign-in and achievements, and links the signed-in player to the Firebase
 * database. The constructor asks whether the player is already signed in, and the answer goes to
 * the listener from onAuthenticationChecked. When signed in, onConnected creates the clients, then
 * reads the player id, then requests server-side access. When that access succeeds, the id goes to
 * the database. Actions attempted while signed out store a request in unlock_ids and start a
 * sign-in, which the same listener replays on success. The persisted "UserCancelSignIn" preference
 * stops further prompts after the player declines one.
 */
package com.cyrira.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import app.game.GameSettings;
import app.game.GameView;

public class MyGamePlayServices
{
    private static final String TAG = "GamePlayServices";
    private final boolean IS_TEST = true;
    private final String OAUTH_2_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Request code passed when the achievements screen is opened.
     */
    private static final int RC_UNUSED = 5001;

    /**
     * The three clients are created in onConnected and stay null until the player is
     * authenticated, so every use checks them for null first.
     */
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    /**
     * Set from the current player in onConnected before it is handed to the database.
     */
    String playerID;

    MyFirebaseDatabase myFirebaseDatabase;
    final GameSettings prefs;
    /**
     * Score passed to submitScoreLeaderboard when a queued "submit_score" request is replayed.
     */
    private int lastScore;

    /**
     * Request waiting for sign-in; null means none. The first element is either one of the markers
     * "achievement_board", "leader_board" or "submit_score", or the list is a set of achievement
     * ids. The public actions reset it first, so only the latest request survives.
     */
    private ArrayList<String> unlock_ids = null;
    /**
     * Callback stored by startSignInIntent; it is run once after the next successful
     * authentication and then cleared.
     */
    private GameView.Callback iSignInHandler = null;

    /**
     * Call this at onResume
     */
    public void onResume(Activity activity)
    {
    }

    /**
     * Display the achievements screen for user.
     */
    public void onShowAchievementsRequested(final Activity activity)
    {
        // Clearing here drops any earlier queued unlock, so a later sign-in replays only this
        // request.
        unlock_ids = null;
        if (isAuthenticated)
        {
            if (mAchievementsClient != null)
            {
                mAchievementsClient
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>()
                        {
                            @Override
                            public void onSuccess(Intent intent)
                            {
                                try
                                {
                                    activity.startActivityForResult(intent, RC_UNUSED);
                                } catch (Exception e)
                                {
                                    Log.w(TAG, "Could not start the achievements screen", e);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener()
                        {
                            @Override
                            public void onFailure(Exception e)
                            {
                                Log.w(TAG, "Could not get the achievements intent", e);
                            }
                        });
            }
        } else
        {
            // The marker makes onAuthenticationChecked reopen this screen once sign-in succeeds.
            unlock_ids = new ArrayList<>();
            unlock_ids.add("achievement_board");

            // The player asked for this screen directly, so an earlier decline is forgotten.
            // Without this, startSignInIntent would return at its first check and no prompt would
            // appear.
            prefs.putBoolean("UserCancelSignIn", false);
            prefs.save();
            startSignInIntent(activity, null);
        }
    }

    public void onShowLeaderboardsRequested(final Activity activity)
    {
    }

    public void startSignInIntent(final Activity activity, final GameView.Callback signInHandler)
    {
        // After a decline, this returns without storing the handler, so that handler never runs.
        // Any queued unlock_ids stay until a later authentication.
        if (prefs.getBooleanOr("UserCancelSignIn", false))
        {
            return;
        }
        // Stored before the availability check, so if Play services are unavailable the handler
        // still waits and runs after a later successful authentication.
        iSignInHandler = signInHandler;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) !=
                ConnectionResult.SUCCESS)
        {
            return;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        prefs.putBoolean("UserCancelSignIn", false);
        prefs.save();
        // manual sign in; remember when the user cancels it
        gamesSignInClient
                .signIn()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task)
                    {
                        // A declined prompt completes successfully but unauthenticated.
                        if (task.isSuccessful() && task.getResult().isAuthenticated())
                        {
                            prefs.putBoolean("UserCancelSignIn", false);
                        } else if (task.isCanceled() || task.isSuccessful())
                        {
                            // Reached when the task is cancelled or the prompt is declined. A task
                            // that fails with an error leaves the flag unchanged, so only these
                            // two cases suppress later prompts.
                            prefs.putBoolean("UserCancelSignIn", true);
                        }
                        // Saved in every branch, so the flag outlives the process and applies on
                        // the next launch.
                        prefs.save();
                    }
                })
                // A successful manual sign-in is handled like the start-up check: the player is
                // marked signed in and the queued work is replayed.
                .addOnCompleteListener(onAuthenticationChecked(activity));
    }

    /**
     * Each step starts only after the previous one completes. The database is called only after a
     * player id is read and server-side access succeeds, so a failure at either step leaves the
     * database untouched.
     */
    private void onConnected(Activity activity)
    {
        mAchievementsClient = PlayGames.getAchievementsClient(activity);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        mPlayersClient = PlayGames.getPlayersClient(activity);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>()
        {
            @Override
            public void onComplete(@NonNull Task<Player> task)
            {
                // The player id is unique and stays the same when the player renames.
                if (task.isSuccessful() && task.getResult() != null && task.getResult().getPlayerId() != null)
                {
                    playerID = task.getResult().getPlayerId();

                    PlayGames.getGamesSignInClient(activity)
                            .requestServerSideAccess(OAUTH_2_WEB_CLIENT_ID, false)
                            .addOnCompleteListener(new OnCompleteListener<String>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<String> task)
                                {
                                    // The auth code is read but only the player id is passed to
                                    // the database.
                                    if (task.isSuccessful())
                                    {
                                        String authCode = task.getResult();
                                        myFirebaseDatabase.setUserID(playerID);
                                        // Loads the last level for the mode currently stored in
                                        // prefs, using the id just set.
                                        myFirebaseDatabase.getLastLevelOfUser(prefs.getCurrentMode());
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Nulling the clients makes the null checks in the achievement methods skip their calls.
     */
    private void onDisconnected()
    {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    private void signOut(Activity activity)
    {
    }

    public void submitScoreLeaderboard(final Activity activity, int score)
    {
    }

    /**
     * Written only by the onAuthenticationChecked listener; false until the first check completes.
     */
    private boolean isAuthenticated = false;

    public boolean isAuthenticated()
    {
        return isAuthenticated;
    }

    /**
     * When signed in, unlocks every id, and a null list does nothing. When signed out, a null or
     * empty list returns at once. Otherwise the ids are queued and sign-in starts only from level
     * 3 of the current mode. For example, at level 2 nothing is queued and the unlock is not kept;
     * at level 3 the list is queued and replayed after sign-in.
     */
    public void unlockAchievement(final Activity activity, final ArrayList<String> ids)
    {
        unlock_ids = null;
        if (isAuthenticated)
        {
            if (mAchievementsClient != null)
            {
                if (ids != null)
                {
                    for (String id : ids)
                    {
                        mAchievementsClient.unlock(id);
                    }
                }
            }
        } else
        {
            if (ids == null || ids.isEmpty())
            {
                return;
            }
            // Do not call sign-in automatically before level 3 of the current mode
            if (prefs.getCurrentLevel(prefs.getCurrentMode()) >= 3)
            {
                // Keeps the caller's list itself; onAuthenticationChecked passes it back here once
                // signed in.
                unlock_ids = ids;
                startSignInIntent(activity, null);
            }
        }
    }

    /**
     * Calls made while signed out are dropped rather than queued, and any pending request is also
     * cleared.
     */
    public void incrementAchievement(final Activity activity, final String ID_ACHIEVEMENT, int VALUE_ACHIEVEMENT)
    {
        unlock_ids = null;
        if (isAuthenticated)
        {
            if (mAchievementsClient != null)
            {
                if (ID_ACHIEVEMENT != null)
                {
                    mAchievementsClient.increment(ID_ACHIEVEMENT, VALUE_ACHIEVEMENT);
                }
            }
        }
    }

    /**
     * The fields are assigned before the asynchronous check so that the listener can use prefs and
     * the database when it completes.
     */
    public MyGamePlayServices(final Activity activity, MyFirebaseDatabase db, GameSettings prefs)
    {
        this.prefs = prefs;
        this.myFirebaseDatabase = db;
        // Only reports an existing sign-in and shows no prompt; the result is handled like a
        // manual sign-in.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(onAuthenticationChecked(activity));
    }

    /**
     * Shared by the constructor's check and by startSignInIntent, so both paths connect and replay
     * in the same way.
     */
    private OnCompleteListener<AuthenticationResult> onAuthenticationChecked(final Activity activity)
    {
        return new OnCompleteListener<AuthenticationResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task)
            {
                // A failed task counts as signed out, and nothing else happens in that case.
                isAuthenticated = task.isSuccessful() &&
                        task.getResult().isAuthenticated();
                if (isAuthenticated)
                {
                    onConnected(activity);
                    // The handler runs before the queued request is replayed.
                    if (iSignInHandler != null)
                    {
                        iSignInHandler.run();
                        iSignInHandler = null;
                    }
                    if (unlock_ids != null)
                    {
                        // Dispatch uses only the first element. The replayed methods see
                        // isAuthenticated as true, so they act at once instead of queueing again.
                        if (!unlock_ids.isEmpty() && unlock_ids.get(0).equals("achievement_board"))
                        {
                            onShowAchievementsRequested(activity);
                        } else if (!unlock_ids.isEmpty() && unlock_ids.get(0).equals("leader_board"))
                        {
                            onShowLeaderboardsRequested(activity);
                        } else if (!unlock_ids.isEmpty() && unlock_ids.get(0).equals("submit_score"))
                        {
                            submitScoreLeaderboard(activity, lastScore);
                        } else
                        {
                            // For example, a queued ["ach_a", "ach_b"] unlocks both achievements.
                            unlockAchievement(activity, unlock_ids);
                        }
                        // The methods called above already clear it; this also covers a list that
                        // leads to no call.
                        unlock_ids = null;
                    }
                }
            }
        };
    }
}
