// Stand-in for Unity LevelPlay's LevelPlayInitError (type only).
package com.unity3d.mediation;

public class LevelPlayInitError {
}
