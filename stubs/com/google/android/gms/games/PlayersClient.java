// Stand-in for Play Games Services v2's PlayersClient: the current player is the local one.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    /**
     * A fixed player; the real call loads the signed-in one.
     */
    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player("local-player", "LocalPlayer"));
    }
}
