package effect;

import java.util.ArrayList;

/** The live effects; GameCore clears the list when the game is disposed. */
public class Effect {
    /**
     * The list is static, so it outlives a game unless it is cleared.
     */
    public static final ArrayList<Effect> instances = new ArrayList<>();
}
