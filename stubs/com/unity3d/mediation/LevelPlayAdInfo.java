// Stand-in for Unity LevelPlay's LevelPlayAdInfo (type only).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
