// Stand-in for Unity LevelPlay's LevelPlayConfiguration (type only).
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
