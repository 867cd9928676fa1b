// Stand-in for Unity LevelPlay's LevelPlayReward (type only).
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
}
