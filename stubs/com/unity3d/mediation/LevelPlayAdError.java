// Stand-in for Unity LevelPlay's LevelPlayAdError.
package com.unity3d.mediation;

/**
 * Holds only a code, while the real error also carries a message.
 */
public class LevelPlayAdError {
    private final int errorCode;

    public LevelPlayAdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
