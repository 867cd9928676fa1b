/*
 * Keeps game settings and progress in the libGDX Preferences store named "Settings", writing every
 * value as text passed through FileUtils.encode and reading it back through FileUtils.decodeSafe.
 * Typed put methods turn values into strings. The "Or" getters return their default when the key
 * is absent, when decoding gives null, or, for numbers, when the text is not all digits. Per-mode
 * keys are built as mode + "_" + name. Puts are not written to storage until save() is called,
 * except in updateMaxLevelPlayed and enableHardMode, which save at once. After release() any call
 * throws NullPointerException.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import game.scene.GameConfig;
import game.scene.FileUtils;

public class GameSettings {

	private Preferences preferences = null;

	public final String name = "OtherSet";

	public GameSettings() {
		preferences = Gdx.app.getPreferences("Settings");
	}

	public void release() {
		preferences = null;
	}

	public void save() {
		preferences.flush();
	}

	public void putBoolean(String key, boolean value) {
		// Booleans are stored as "true" or "false" text, which getBooleanOr compares without
		// regard to case.
		preferences.putString(key, FileUtils.encode(Boolean.toString(value)));
	}

	public void putInt(String key, int value) {
		preferences.putString(key, FileUtils.encode(Integer.toString(value)));
	}

	public void putLong(String key, long value) {
		preferences.putString(key, FileUtils.encode(Long.toString(value)));
	}

	public void putString(String key, String value) {
		// A null value is written as the encoded empty string, so the key exists afterwards
		// instead of being absent.
		preferences.putString(key, FileUtils.encode(value != null ? value : ""));
	}

	public boolean getBoolean(String key) {
		return getBooleanOr(key, false);
	}

	public boolean getBooleanOr(String key, boolean defaultValue) {
		// The null default tells a missing key apart from a stored value.
		String rawValue = preferences.getString(key, null);

		String value = null;
		if (rawValue != null)
			value = FileUtils.decodeSafe(rawValue);

		if (value != null) {
			// Any other decoded text, such as "yes", reads as false rather than as the default.
			return value.equalsIgnoreCase("true");
		}

		return defaultValue;
	}

	public int getInt(String key) {
		return getIntOr(key, 0);
	}

	public int getIntOr(String key, int defaultValue) {
		String rawValue = preferences.getString(key, null);

		String value = null;
		if (rawValue != null)
			value = FileUtils.decodeSafe(rawValue);

		// The digits-only check rejects negatives: a stored "-5" returns the default. A digit run
		// beyond int range, such as "3000000000", passes the check and parseInt throws
		// NumberFormatException.
		if (value != null && value.matches("\\d+")) {
			return Integer.parseInt(value);
		}

		return defaultValue;
	}

	public long getLongOr(String key, long defaultValue) {
		String rawValue = preferences.getString(key, null);

		String value = null;
		if (rawValue != null)
			value = FileUtils.decodeSafe(rawValue);

		// The same digits-only check applies, so negative longs read as the default.
		if (value != null && value.matches("\\d+")) {
			return Long.parseLong(value);
		}

		return defaultValue;
	}

	public String getString(String key) {
		return getStringOr(key, "");
	}

	public String getStringOr(String key, String defaultValue) {
		String rawValue = preferences.getString(key, null);

		String value = null;
		if (rawValue != null)
			value = FileUtils.decodeSafe(rawValue);

		if (value != null) {
			return value;
		}

		return defaultValue;
	}

	public int getCoin() {
		return getInt("Coin");
	}

	public boolean isChallengeMode() {
		return getBooleanOr("IsChallengeMode", false);
	}

	public void setChallengeMode(boolean isSet) {
		putBoolean("IsChallengeMode", isSet);
	}

	public boolean isDisplayAdv() {
		return getBooleanOr("IsDisplayAdv", true);
	}

	public boolean isValidMode(int mode) {
		return mode == 0 || mode == 2
				|| mode == 1 || mode == 3;
	}

	public void setDisplayAdv(boolean isDisplay) {
		putBoolean("IsDisplayAdv", isDisplay);
	}

	public void setFirstLaunch(boolean isFirst) {
		putBoolean("IsFirstLaunch", isFirst);
	}

	public void setCurrentMode(int mode) {
		putInt("CurrentMode", mode);
	}

	public int getCurrentMode() {
		// With no stored mode, mode 3 is returned.
		return getIntOr("CurrentMode", 3);
	}

	public void setCurrentLevel(int mode, int level) {
		// For example, mode 2 gives the key "2_CurrentLevel".
		putInt(mode + "_" + "CurrentLevel", level);
	}

	public int getCurrentLevel(int mode) {
		return getIntOr(mode + "_" + "CurrentLevel", 1);
	}

	private void saveLastLevel(int mode, int level) {
		int lastLevel = getLastLevel(mode);
		// Only raises the stored value: with 5 stored, level 3 is ignored and level 7 replaces it.
		if (level > lastLevel) {
			putInt(mode + "_" + "LastLevel", level);
		}
	}

	public int getLastLevel(int mode) {
		return getIntOr(mode + "_" + "LastLevel", 1);
	}

	public int getScore(int mode) {
		return getInt(mode + "_" + "Score");
	}

	public void setScore(int mode, int score) {
		putInt(mode + "_" + "Score", score);
	}

	public int getScoreAt(int mode, int level) {
		// No separator comes before the level, so mode 1 and level 12 give "1_Score12".
		return getInt(mode + "_" + "Score" + level);
	}

	public void setLevelScore(int mode, int level, int score) {
		putInt(mode + "_" + "Score" + level, score);
	}

	public void setLevelStar(int mode, int level, int star) {
		putInt(mode + "_" + "Star" + level, star);
	}

	public int getStar(int mode) {
		return getInt(mode + "_" + "Star");
	}

	public int getStarAt(int mode, int level) {
		return getInt(mode + "_" + "Star" + level);
	}

	public int getSubLevelValue(int mode, int level) {
		// The key is just mode and level, such as "0_5" for mode 0, level 5.
		return getInt(mode + "_" + level);
	}

	/**
	 * Mode numbers outside 0 to 3 map to 1 rather than to a mode's level count.
	 */
	public int getLevelCount(int mode) {
		// Mode 1 maps to MODE_C and mode 2 to MODE_B.
		if (mode == 0)
			return GameConfig.MODE_A;
		else if (mode == 2)
			return GameConfig.MODE_B;
		else if (mode == 1)
			return GameConfig.MODE_C;
		else if (mode == 3)
			return GameConfig.MODE_D;
		else
			return 1;
	}

	public int getMaxLevelPlayed(int mode) {
		return getIntOr(mode + "_" + "MaxLevelPlayed", 1);
	}

	public int getModeCount() {
		return 4;
	}

	public void updateMaxLevelPlayed(int mode, int level) {
		int maxLevel = getMaxLevelPlayed(mode);
		// Raises the stored maximum only, and saves at once.
		if (maxLevel < level) {
			putInt(mode + "_" + "MaxLevelPlayed", level);
			save();
		}
	}

	public void enableHardMode() {
		putBoolean("HardMode", true);
		save();
	}

	public boolean isHardMode() {
		return getBooleanOr("HardMode", false);
	}

	public int addCoin(int coin) {
		int coinValue = getInt("Coin");
		// A total below zero, such as 3 + (-5) = -2, is stored as "-2", which fails the digits
		// check and later reads as 0.
		coinValue += coin;
		putInt("Coin", coinValue);
		return coinValue;
	}

	public void addUsedCoin(int useCoin) {
		int usedCoin = getInt("UseCoin");
		usedCoin += useCoin;
		putInt("UseCoin", usedCoin);
	}

	public void setLevelActive(int mode, int level) {
		putBoolean(mode + "_" + "Active" + level, true);
		// Activating a level also raises the mode's LastLevel when this level is higher.
		saveLastLevel(mode, level);
	}

	public boolean isLevelActive(int mode, int level) {
		return getBoolean(mode + "_" + "Active" + level);
	}

	public int nextVideoReward() {
		int views = getInt("VideoRewardView");
		// Returns the new count, so the first call after resetVideoReward returns 1.
		views++;
		putInt("VideoRewardView", views);
		return views;
	}

	public void resetVideoReward() {
		putInt("VideoRewardView", 0);
	}

	public boolean recordFailChallenge(int level) {
		int fail = getIntOr("FailChallengemode_" + level, 0);
		fail++;
		putInt("FailChallengemode_" + level, fail);
		// Counts 1 to 3 return false and the fourth failure returns true, until resetFailCount
		// sets the count back to 0.
		return fail >= 4;
	}

	public void resetFailCount(int level) {
		putInt("FailChallengemode_" + level, 0);
	}

	public String getActiveLevelList() {
		return getStringOr("list_active_level", "");
	}

	public void setActiveLevelList(String list) {
		putString("list_active_level", list);
	}

	public boolean shouldShowFirstLaunchPrompt() {
		if (getBoolean("dontshowagain"))
			return false;
		// A missing launch date defaults to 0, so the prompt shows at once unless "dontshowagain"
		// is set.
		long startDate = getLongOr("date_firstlaunch", 0L);
		long showDate = System.currentTimeMillis();
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in int before it is added to
		// the long.
		if (showDate >= startDate + 1000 * 60 * 60 * 24)
			return true;
		return false;
	}
}
