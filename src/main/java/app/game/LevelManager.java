/*
 * Loads one level's settings from an XML file into public fields and keeps a cursor over the
 * level's missions during play. load picks the file from the mode index and level number and reads
 * the level-wide values. It then adjusts moves and star values from stored settings, parses one or
 * two Mission elements, and reads the path, start and scroll strings. parseMission fills a new
 * Mission from its XML element, its optional clear goals and its cell grid. It then calls
 * setupCollectMission, which adds a scripted guided sequence for certain Collect-mode levels and
 * reads the level and mode fields, so load must set those first. getCurrentMission,
 * getNextMission, hasNextMission and advanceMission then walk the missions list through
 * missionIndex.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

import app.audio.LanguageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.scene.FileUtils;

/**
 * Every field is public and mutable, so other game code reads and changes level state directly. A
 * later load overwrites the level data in place rather than creating a new object.
 */
public class LevelManager {

    /**
     * Set from load's argument, not from the file, so a load that falls back to another file keeps
     * the requested number; setupCollectMission chooses its branch from this value.
     */
    public int level;
    /**
     * Read from the ComboMission element. The enum has only Collect, so any other text makes
     * valueOf throw and the whole load fail.
     */
    public ComboMissionType comboMission;
    /**
     * Read from the Time element and stored as is; unlike moves, no setting changes it.
     */
    public int time;
    /**
     * Starts from the Move element, then load adjusts it in this order: fallback scaling,
     * challenge scaling, remote override, then the hard-mode win adjustment.
     */
    public int moves;
    public int type;
    /**
     * star1 to star3 come from Star1 to Star3 and are each multiplied by 0.87 and rounded when
     * challenge mode is on.
     */
    public int star1;
    public int star2;
    public int star3;
    /**
     * Cursor into missions. load resets it to 0, and only advanceMission moves it forward.
     */
    public int missionIndex;
    /**
     * Holds one or two missions. A level file with three or more Mission elements has every
     * element after the second ignored.
     */
    public List<Mission> missions;
    /**
     * Set by GameMode.fromIndex, so it is null for a mode index outside 0 to 3; in that case
     * setupCollectMission adds nothing.
     */
    public GameMode mode;
    /**
     * One list of grid positions for each non-empty ';'-separated segment of the Path text, in
     * file order.
     */
    public ArrayList<ArrayList<GridPosition>> paths;
    /**
     * One flag for each non-empty ';'-separated entry of the Start text. It is filled separately
     * from paths, so its length follows the XML, not the path count.
     */
    public ArrayList<Boolean> startFlags;
    /**
     * Replaced with a new list by every parseScroll call.
     */
    public ArrayList<GridPosition> scrolls;
    public int turnsPlayed = 0;

    /**
     * Adds a scripted guided sequence to a mission when the mode is Collect and the level number
     * has a branch below. For any other mode or level, the mission keeps hasObjective false and
     * null cellGroups, goalCells and helpTexts. Each branch builds three lists that stay
     * index-aligned: step i is cellGroups[i], goalCells[i] and helpTexts[i]. Most branches add one
     * step; levels 150 and 274 add two.
     */
    private void setupCollectMission(Mission mission) {
        // mode and level are fields rather than arguments, so this check only works because load
        // assigns both before it parses any mission.
        if (mode == GameMode.Collect) {
            if (level == 1) {
                mission.hasObjective = true;
                // chainIndex is reset to 0 together with the new lists, so a sequence always
                // starts at its first step.
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                // The cells go into the group in the order written here, for example (2,7), (3,7),
                // (2,5), (2,6) for level 1. Any code that reads the group sees that order.
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 7));
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(2, 5));
                firstStep.add(new GridPosition(2, 6));
                mission.cellGroups.add(firstStep);
                // In every branch the goal position's first value is 77; only the second value
                // changes from level to level.
                mission.goalCells.add(new GridPosition(77, 330));
                // The text is looked up once through the LanguageManager singleton and stored as a
                // String. It stays in the language that was active at load time.
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_1"));
            } else if (level == 2) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(3, 6));
                firstStep.add(new GridPosition(4, 7));
                firstStep.add(new GridPosition(2, 7));
                firstStep.add(new GridPosition(1, 7));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 250));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_14"));
            } else if (level == 3) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 8));
                firstStep.add(new GridPosition(2, 8));
                firstStep.add(new GridPosition(2, 7));
                firstStep.add(new GridPosition(2, 6));
                firstStep.add(new GridPosition(3, 8));
                firstStep.add(new GridPosition(4, 8));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 250));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_15"));
            } else if (level == 4) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 7));
                firstStep.add(new GridPosition(1, 7));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 6));
                firstStep.add(new GridPosition(1, 8));
                firstStep.add(new GridPosition(2, 7));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_2"));
            } else if (level == 5) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(3, 8));
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(1, 8));
                firstStep.add(new GridPosition(2, 8));
                firstStep.add(new GridPosition(4, 8));
                firstStep.add(new GridPosition(5, 8));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 250));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_16"));
            } else if (level == 6) {
                mission.hasObjective = true;
                // Level 6 is one of only three branches, with levels 7 and 274, that set isExtra.
                // All other missions keep isExtra false.
                mission.isExtra = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 2));
                firstStep.add(new GridPosition(1, 3));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 10));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_17"));
            } else if (level == 7) {
                mission.hasObjective = true;
                mission.isExtra = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 2));
                firstStep.add(new GridPosition(1, 2));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 80));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_18"));
            } else if (level == 8) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(2, 5));
                firstStep.add(new GridPosition(2, 6));
                firstStep.add(new GridPosition(2, 7));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_23"));
            } else if (level == 10) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 4));
                firstStep.add(new GridPosition(1, 4));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 6));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 430));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_3"));
            } else if (level == 13) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(3, 3));
                firstStep.add(new GridPosition(4, 3));
                firstStep.add(new GridPosition(4, 1));
                firstStep.add(new GridPosition(4, 2));
                firstStep.add(new GridPosition(4, 0));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 200));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_4"));
            } else if (level == 17) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 6));
                firstStep.add(new GridPosition(1, 6));
                firstStep.add(new GridPosition(1, 7));
                firstStep.add(new GridPosition(1, 8));
                firstStep.add(new GridPosition(1, 5));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_5"));
            } else if (level == 20) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 1));
                firstStep.add(new GridPosition(3, 1));
                firstStep.add(new GridPosition(2, 2));
                firstStep.add(new GridPosition(2, 3));
                firstStep.add(new GridPosition(1, 3));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 30));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_6"));
            } else if (level == 23) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(4, 7));
                firstStep.add(new GridPosition(4, 6));
                firstStep.add(new GridPosition(4, 5));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_7"));
            } else if (level == 31) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 7));
                firstStep.add(new GridPosition(0, 7));
                firstStep.add(new GridPosition(1, 6));
                firstStep.add(new GridPosition(1, 5));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_8"));
            } else if (level == 34) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 2));
                firstStep.add(new GridPosition(3, 2));
                firstStep.add(new GridPosition(2, 3));
                firstStep.add(new GridPosition(2, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 70));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_28"));
            } else if (level == 49) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(3, 6));
                firstStep.add(new GridPosition(4, 6));
                firstStep.add(new GridPosition(4, 5));
                firstStep.add(new GridPosition(4, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 380));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_9"));
            } else if (level == 55) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 1));
                firstStep.add(new GridPosition(1, 1));
                firstStep.add(new GridPosition(1, 2));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(0, 5));
                mission.cellGroups.add(firstStep);
                // Negative second values, such as -80 here and -30 and -50 for levels 233 and 463,
                // are stored unchanged.
                mission.goalCells.add(new GridPosition(77, -80));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_10"));
            } else if (level == 64) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 4));
                firstStep.add(new GridPosition(2, 4));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 6));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 430));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_11"));
            } else if (level == 67) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 7));
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(3, 6));
                firstStep.add(new GridPosition(3, 5));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 330));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_12"));
            } else if (level == 115) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 6));
                firstStep.add(new GridPosition(1, 6));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 4));
                firstStep.add(new GridPosition(0, 4));
                firstStep.add(new GridPosition(0, 5));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 370));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_13"));
            } else if (level == 150) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 3));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 4));
                firstStep.add(new GridPosition(1, 2));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 500));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_19"));
                // Level 150 appends a second group, goal and text after the first, so all three
                // lists end with size two and the second step's data is at index 1.
                MatchList secondStep = new MatchList();
                secondStep.add(new GridPosition(0, 5));
                secondStep.add(new GridPosition(2, 5));
                secondStep.add(new GridPosition(3, 5));
                secondStep.add(new GridPosition(4, 5));
                secondStep.add(new GridPosition(5, 5));
                secondStep.add(new GridPosition(6, 5));
                secondStep.add(new GridPosition(7, 5));
                secondStep.add(new GridPosition(8, 5));
                mission.cellGroups.add(secondStep);
                mission.goalCells.add(new GridPosition(77, 70));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_20"));
            } else if (level == 176) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 6));
                firstStep.add(new GridPosition(3, 6));
                firstStep.add(new GridPosition(2, 5));
                firstStep.add(new GridPosition(2, 4));
                firstStep.add(new GridPosition(2, 7));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 370));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_21"));
            } else if (level == 233) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 2));
                firstStep.add(new GridPosition(1, 2));
                firstStep.add(new GridPosition(0, 1));
                firstStep.add(new GridPosition(0, 3));
                firstStep.add(new GridPosition(1, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, -30));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_22"));
            } else if (level == 274) {
                mission.hasObjective = true;
                mission.isExtra = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(2, 3));
                firstStep.add(new GridPosition(3, 3));
                firstStep.add(new GridPosition(4, 3));
                firstStep.add(new GridPosition(5, 3));
                firstStep.add(new GridPosition(6, 3));
                firstStep.add(new GridPosition(7, 3));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 460));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_24"));
                // Level 274's second step repeats the same seven cells and the same goal position
                // as the first step; only the help text key differs.
                MatchList secondStep = new MatchList();
                secondStep.add(new GridPosition(1, 3));
                secondStep.add(new GridPosition(2, 3));
                secondStep.add(new GridPosition(3, 3));
                secondStep.add(new GridPosition(4, 3));
                secondStep.add(new GridPosition(5, 3));
                secondStep.add(new GridPosition(6, 3));
                secondStep.add(new GridPosition(7, 3));
                mission.cellGroups.add(secondStep);
                mission.goalCells.add(new GridPosition(77, 460));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_25"));
            } else if (level == 381) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 1));
                firstStep.add(new GridPosition(2, 1));
                firstStep.add(new GridPosition(2, 0));
                firstStep.add(new GridPosition(2, 2));
                firstStep.add(new GridPosition(3, 2));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 100));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_26"));
            } else if (level == 399) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 2));
                firstStep.add(new GridPosition(2, 2));
                firstStep.add(new GridPosition(2, 1));
                firstStep.add(new GridPosition(2, 3));
                firstStep.add(new GridPosition(3, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 100));
                // Level 399 uses the same help_swap_21 key as level 176, so a text key can serve
                // more than one level.
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_21"));
            } else if (level == 434) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(2, 7));
                firstStep.add(new GridPosition(2, 6));
                firstStep.add(new GridPosition(3, 7));
                firstStep.add(new GridPosition(4, 7));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 300));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_27"));
            } else if (level == 463) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(1, 1));
                firstStep.add(new GridPosition(2, 1));
                firstStep.add(new GridPosition(1, 2));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(0, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, -50));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_29"));
            } else if (level == 600) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 3));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(0, 4));
                firstStep.add(new GridPosition(0, 5));
                firstStep.add(new GridPosition(1, 5));
                firstStep.add(new GridPosition(1, 4));
                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 470));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_33"));
            } else if (level == 701) {
                mission.hasObjective = true;
                mission.chainIndex = 0;
                mission.cellGroups = new CellListGroup();
                mission.goalCells = new ArrayList<GridPosition>();
                mission.helpTexts = new ArrayList<String>();
                MatchList firstStep = new MatchList();
                firstStep.add(new GridPosition(0, 3));
                firstStep.add(new GridPosition(1, 3));
                firstStep.add(new GridPosition(0, 4));
                firstStep.add(new GridPosition(0, 5));
                firstStep.add(new GridPosition(0, 7));

                mission.cellGroups.add(firstStep);
                mission.goalCells.add(new GridPosition(77, 470));
                mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_35"));
            }
        }
    }

    /**
     * Builds a Mission from one Mission element. MissionType, CollectPower, CollectPower2,
     * FindKey, CollectType, CollectTarget, Col and Row are read without a null check, so a missing
     * element makes getChildByName return null and the next call throw, which load wraps in a
     * RuntimeException. The grid rows are read after the clear goals, and setupCollectMission runs
     * last.
     */
    private LevelManager.Mission parseMission(XmlReader.Element element) {
        LevelManager.Mission mission = new LevelManager.Mission();
        // MissionType has only Collect, so valueOf throws IllegalArgumentException for any other
        // text, including surrounding spaces.
        mission.missionType = MissionType.valueOf(element.getChildByName("MissionType").getText());
        // The chained assignment stores the same parsed number as both the current amount and its
        // Start copy, and the matching Done counter starts at zero. CollectPower2 and FindKey
        // below follow the same pattern.
        mission.collectPower = mission.collectPowerStart = Integer.parseInt(element.getChildByName("CollectPower").getText());
        mission.collectPowerDone = 0;
        mission.collectPower2 = mission.collectPower2Start = Integer.parseInt(element.getChildByName("CollectPower2").getText());
        mission.collectPower2Done = 0;
        mission.findKey = mission.findKeyStart = Integer.parseInt(element.getChildByName("FindKey").getText());
        mission.findKeyDone = 0;

        // CollectType is a comma-separated list of Cell.TileType names. A name that is
        // not a constant makes valueOf throw, and that failure aborts the whole load.
        String collectType = element.getChildByName("CollectType").getText();
        // Created before the targets are parsed, because the target loop below removes entries
        // from this list.
        mission.collectTypes = new ArrayList<>();
        if (collectType != null && !collectType.isEmpty()) {
            // split with no limit drops trailing empty strings, and the isEmpty check skips inner
            // ones, so a list written as "X,,Y," gives exactly two names.
            String[] collect = collectType.split(",");
            for (String collectItem : collect) {
                if (!collectItem.isEmpty())
                    mission.collectTypes.add(Cell.TileType.valueOf(collectItem));
            }
        }

        // CollectTarget is a comma-separated list of integers in the same order as the CollectType
        // names.
        String collectTarget = element.getChildByName("CollectTarget").getText();
        mission.collectCounts = new ArrayList<>();
        mission.collectTargets = new ArrayList<>();
        if (collectTarget != null && !collectTarget.isEmpty()) {
            String[] collect = collectTarget.split(",");
            for (String collectItem : collect) {
                if (!collectItem.isEmpty()) {
                    // Integer.parseInt does not trim whitespace, so "5, 3" throws on " 3" and ends
                    // the load.
                    int num = Integer.parseInt(collectItem);
                    // Worked alignment: types X,Y,Z with targets 5,0,3. Target 5 adds target 5 and
                    // count 0. Target 0 removes index collectCounts.size(), which is 1, so Y goes.
                    // Target 3 adds target 3. The result is types X,Z, targets 5,3 and counts 0,0.
                    // A negative number takes the same removal path as zero.
                    if (num > 0) {
                        mission.hasCollectTarget = true;
                        mission.collectTargets.add(num);
                        // Each positive target gets a progress count of 0, so collectTargets and
                        // collectCounts always have the same length.
                        mission.collectCounts.add(0);
                    } else {
                        // A target of zero drops the matching collect type
                        mission.collectTypes.remove(mission.collectCounts.size());
                    }

                }
            }
        }


        // Every other goal and progress counter is set to zero here. parseClearGoals below then
        // overwrites only the goals whose elements are present.
        mission.superChain = 0;
        mission.clearChain = 0;
        mission.cellType = 0;
        mission.iceLayersDone = 0;
        mission.clearBlocker = 0;
        mission.clearIce = 0;
        mission.superChainDone = 0;
        mission.clearChainDone = 0;
        mission.cellTypeDone = 0;
        mission.lockers = 0;
        mission.clearBlockerDone = 0;
        mission.clearIceDone = 0;
        mission.clearBlockerSpecial = 0;
        mission.stretch = 0;
        mission.stretchDone = 0;
        mission.clearBoxDone = 0;
        mission.clearBox = 0;
        mission.clearBigLockerDone = 0;
        mission.clearBigLocker = 0;
        mission.findGoldDone = 0;
        mission.findGold = 0;
        mission.clearTorchDone = 0;
        mission.clearTorch = 0;
        mission.clearFlipDone = 0;
        mission.clearFlip = 0;
        mission.skeletonDone = 0;
        mission.skeleton = 0;
        mission.pyramidDone = 0;
        mission.pyramid = 0;
        mission.clearSpiderDone = 0;
        mission.clearSpider = 0;
        mission.collectCoinDone = 0;
        mission.collectCoin = 0;
        mission.bigPyramidDone = 0;
        mission.bigPyramid = 0;
        mission.colorLockerDone = 0;
        mission.colorLocker = 0;
        mission.collectBugDone = 0;
        mission.collectBug = 0;
        mission.collectRockDone = 0;
        mission.collectRock = 0;
        mission.collectSLockerDone = 0;
        mission.collectSLocker = 0;
        mission.bigSLockerDone = 0;
        mission.bigSLocker = 0;
        // Col and Row are required integers. row sets the number of grid rows, but the width of
        // each row comes from that row's text, not from col.
        mission.col = Integer.parseInt(element.getChildByName("Col").getText());
        mission.row = Integer.parseInt(element.getChildByName("Row").getText());

        parseClearGoals(mission, element);
        // Every inner array allocated here with length col is replaced in the loop below by the
        // array that split returns.
        mission.grid = new String[mission.row][mission.col];
        String str = "";
        for (int i = 0; i < mission.grid.length; ++i) {

            // Rows are looked up by the names Row0, Row1 and so on up to Row(row-1); RowN elements
            // at or beyond row are never read.
            XmlReader.Element e = element.getChildByName("Row" + i);
            if (e != null) {
                str = e.getText();
                // Limit -1 keeps trailing empty cells, so "a,b," counts as three cells. The
                // eight-cell check below depends on that count.
                String[] row = str.split(",", -1);
                // Rows with eight cells get a padded ninth cell
                if (row.length == 8)
                    str += ",0000000";
            } else
                str = "0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000";
            // The string is split again with limit -1, so a padded row ends up with nine cells and
            // a missing row uses the nine default cells built above.
            mission.grid[i] = str.split(",", -1);
        }
        // Runs for every parsed mission, so when a two-mission Collect level has a branch, both
        // missions get the same guided sequence.
        setupCollectMission(mission);
        return mission;
    }

    /**
     * Reads the optional clear-goal counts for a Collect mission. If an element is absent or has
     * no text, the goal keeps the zero set by parseMission. If present, its text must be a plain
     * integer or parseInt throws and load fails. MissionType has only Collect and valueOf rejects
     * anything else, so this guard passes for every mission that parseMission builds.
     */
    private void parseClearGoals(LevelManager.Mission mission, XmlReader.Element root) {
        if (mission.missionType == MissionType.Collect) {
            // Example: an element ClearChain with text 12 sets clearChain to 12, while
            // clearChainDone stays at 0.
            XmlReader.Element chain = root.getChildByName("ClearChain");
            if (chain != null && chain.getText() != null)
                mission.clearChain = Integer.parseInt(chain.getText());

            XmlReader.Element ice = root.getChildByName("ClearIce");
            if (ice != null && ice.getText() != null)
                mission.clearIce = Integer.parseInt(ice.getText());

            // The CellType element fills the cellType goal; its progress counter cellTypeDone
            // stays at the zero set in parseMission.
            XmlReader.Element type = root.getChildByName("CellType");
            if (type != null && type.getText() != null)
                mission.cellType = Integer.parseInt(type.getText());

            XmlReader.Element blocker = root.getChildByName("ClearBlocker");
            if (blocker != null && blocker.getText() != null)
                mission.clearBlocker = Integer.parseInt(blocker.getText());

            XmlReader.Element box = root.getChildByName("ClearBox");
            if (box != null && box.getText() != null)
                mission.clearBox = Integer.parseInt(box.getText());

            // ClearBlockerSpecial fills clearBlockerSpecial only, separately from the plain
            // ClearBlocker goal read just above.
            XmlReader.Element bls = root.getChildByName("ClearBlockerSpecial");
            if (bls != null && bls.getText() != null)
                mission.clearBlockerSpecial = Integer.parseInt(bls.getText());

            XmlReader.Element sp = root.getChildByName("SuperChain");
            if (sp != null && sp.getText() != null)
                mission.superChain = Integer.parseInt(sp.getText());

            XmlReader.Element st = root.getChildByName("Stretch");
            if (st != null && st.getText() != null)
                mission.stretch = Integer.parseInt(st.getText());

            XmlReader.Element cb = root.getChildByName("ClearBigLocker");
            if (cb != null && cb.getText() != null)
                mission.clearBigLocker = Integer.parseInt(cb.getText());

            XmlReader.Element cto = root.getChildByName("ClearTorch");
            if (cto != null && cto.getText() != null)
                mission.clearTorch = Integer.parseInt(cto.getText());

            XmlReader.Element cf = root.getChildByName("ClearFlip");
            if (cf != null && cf.getText() != null)
                mission.clearFlip = Integer.parseInt(cf.getText());

            XmlReader.Element fg = root.getChildByName("FindGold");
            if (fg != null && fg.getText() != null)
                mission.findGold = Integer.parseInt(fg.getText());

            XmlReader.Element py = root.getChildByName("Pyramid");
            if (py != null && py.getText() != null)
                mission.pyramid = Integer.parseInt(py.getText());

            XmlReader.Element sk = root.getChildByName("Skeleton");
            if (sk != null && sk.getText() != null)
                mission.skeleton = Integer.parseInt(sk.getText());

            XmlReader.Element cs = root.getChildByName("ClearSpider");
            if (cs != null && cs.getText() != null)
                mission.clearSpider = Integer.parseInt(cs.getText());

            XmlReader.Element cc = root.getChildByName("CollectCoin");
            if (cc != null && cc.getText() != null)
                mission.collectCoin = Integer.parseInt(cc.getText());

            XmlReader.Element bp = root.getChildByName("BigPyramid");
            if (bp != null && bp.getText() != null)
                mission.bigPyramid = Integer.parseInt(bp.getText());

            XmlReader.Element cl = root.getChildByName("ColorLocker");
            if (cl != null && cl.getText() != null)
                mission.colorLocker = Integer.parseInt(cl.getText());

            XmlReader.Element cbg = root.getChildByName("CollectBug");
            if (cbg != null && cbg.getText() != null)
                mission.collectBug = Integer.parseInt(cbg.getText());

            XmlReader.Element cr = root.getChildByName("CollectRock");
            if (cr != null && cr.getText() != null)
                mission.collectRock = Integer.parseInt(cr.getText());

            XmlReader.Element csl = root.getChildByName("CollectSLocker");
            if (csl != null && csl.getText() != null)
                mission.collectSLocker = Integer.parseInt(csl.getText());

            // BigSLocker is the last optional goal read. Any goal element not listed in this
            // method is ignored.
            XmlReader.Element bsl = root.getChildByName("BigSLocker");
            if (bsl != null && bsl.getText() != null)
                mission.bigSLocker = Integer.parseInt(bsl.getText());

        }

    }

    /**
     * Appends to paths and startFlags rather than creating them, so load allocates both lists just
     * before this call. Path text is ';'-separated paths of ','-separated points written x_y:
     * "0_1,0_2;3_4" gives the paths [(0,1),(0,2)] and [(3,4)]. Start text is ';'-separated flags
     * where only the exact string "1" is true: "1;0;2" gives true, false, false.
     */
    private void parsePathAndStart(String path, String start) {
        if (path != null && !path.isEmpty()) {
            String[] substr = path.split(";");
            for (String substrItem : substr) {
                if (!substrItem.isEmpty()) {
                    String[] pathStr = substrItem.split(",");
                    // The capacity is only a size hint. The list is added to paths before it is
                    // filled, so a segment made only of commas, such as ",", still adds one empty
                    // path.
                    ArrayList<GridPosition> pitem = new ArrayList<>(pathStr.length);
                    paths.add(pitem);
                    for (String pathStrItem : pathStr) {
                        if (!pathStrItem.isEmpty()) {
                            // Each point splits on '_'. The first part becomes the first
                            // GridPosition argument and the second part the second. A point
                            // without '_' has one part, so reading index 1 throws and ends the
                            // load.
                            String[] coordinateStr = pathStrItem.split("_");
                            pitem.add(new GridPosition(Integer.parseInt(coordinateStr[0]), Integer.parseInt(coordinateStr[1])));
                        }
                    }
                }
            }
        }

        if (start != null && !start.isEmpty()) {
            String[] startStr = start.split(";");
            for (String startItem : startStr) {
                if (!startItem.isEmpty()) {
                    // The comparison is exact, so " 1" or "true" count as false.
                    if (startItem.equals("1"))
                        startFlags.add(true);
                    else
                        startFlags.add(false);
                }
            }
        }
    }

    /**
     * Replaces scrolls with a new list on every call, so it needs no setup from load. Entries are
     * ';'-separated "x,y" pairs: "2,3;4,5" gives (2,3) and (4,5). Here the comma separates the two
     * coordinates, while Path uses '_' inside a point. Null or empty text leaves an empty list.
     */
    private void parseScroll(String scroll) {
        scrolls = new ArrayList<GridPosition>();
        if (scroll != null && !scroll.isEmpty()) {
            String[] scrollStr = scroll.split(";");
            for (String scrollItem : scrollStr) {
                if (!scrollItem.isEmpty()) {
                    String[] posStr = scrollItem.split(",");
                    // Values after the second one in a pair are ignored. A pair with only one
                    // value throws ArrayIndexOutOfBoundsException, which load wraps.
                    scrolls.add(new GridPosition(Integer.parseInt(posStr[0]), Integer.parseInt(posStr[1])));
                }
            }
        }
    }

    /**
     * No bounds check. After advanceMission moves past the last mission, get throws
     * IndexOutOfBoundsException; before the first load, missions is null.
     */
    public LevelManager.Mission getCurrentMission() {
        return missions.get(missionIndex);
    }

    /**
     * Looks ahead without moving missionIndex. With two missions and missionIndex 1, the test 2 <
     * 2 fails and null is returned.
     */
    public Mission getNextMission() {
        if (missionIndex + 1 < missions.size()) {
            return missions.get(missionIndex + 1);
        }
        return null;
    }

    /**
     * Uses the same test as getNextMission, so it returns true exactly when getNextMission would
     * return a mission.
     */
    public boolean hasNextMission() {
        if (missionIndex + 1 < missions.size()) {
            return true;
        }
        return false;
    }

    /**
     * Loads level newLevel for the mode with index newGameMode, assigning fields in sequence. Any
     * exception from reading the file or parsing the XML or numbers is rethrown wrapped in a
     * RuntimeException. Fields assigned before the failure keep their new values, so a failed load
     * can leave a mix of this level's and the previous level's data.
     */
    public void load(int newLevel, int newGameMode) {
        try {

            // Assigned first because setupCollectMission, reached through parseMission, reads it.
            mode = GameMode.fromIndex(newGameMode);
            missionIndex = 0;
            XmlReader reader = new XmlReader();
            boolean isNormal = true;
            // The file name uses the numeric mode index, not the enum: level 12 with index 3 reads
            // levels/3_Level12.xml.
            String file = newGameMode + "_Level" + newLevel;
            String filePath = "levels/" + file + ".xml";
            // Levels without their own file reuse the one 400 levels earlier
            if (!FileUtils.fileExists(filePath)) {
                // Example: level 450 with index 3 and no file of its own reads
                // levels/3_Level50.xml. isNormal false later reduces the moves.
                filePath = "levels/" + newGameMode + "_Level" + (newLevel - 400) + ".xml";
                isNormal = false;
            }
            XmlReader.Element elem = reader.parse(FileUtils.readText(filePath));
            elem.getChildByName("Level");
            // Assigned before the missions are parsed because setupCollectMission reads it. It
            // keeps the requested number even when the fallback file is used.
            level = newLevel;
            comboMission = ComboMissionType.valueOf(elem.getChildByName("ComboMission").getText());
            time = Integer.parseInt(elem.getChildByName("Time").getText());
            moves = Integer.parseInt(elem.getChildByName("Move").getText());
            if (!isNormal)
                moves = Math.round(moves * 0.8f);
            // The settings come from the running application listener, which must be a GameCore
            // for this cast to succeed.
            GameSettings settings = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
            if (settings.isChallengeMode())
                moves = Math.round(moves * 0.87f);
            // A positive per-level value from settings replaces every earlier adjustment, but only
            // when the is_use_remote_move flag is set. A value of zero or less leaves moves as
            // computed so far.
            int move = settings.getSubLevelValue(newGameMode, newLevel);
            if (move > 0) {
                if (settings.getBoolean("is_use_remote_move")) {
                    moves = move;
                }
            }
            // Index 1 is HardMode according to fromIndex. Moves drop by one for each four recorded
            // wins of this level, using integer division, and a level with no recorded wins
            // instead gets five extra moves. Example: 30 moves with 9 wins gives 30 - 2 = 28; with
            // 0 wins it gives 35. This step runs after the remote override, so it changes a remote
            // value too.
            if (newGameMode == 1) {
                // The settings key joins the mode index and the level number, for example "1_Win7"
                // for level 7.
                int subLevelWin = settings.getInt(newGameMode + "_Win" + level);
                moves -= subLevelWin / 4;
                if (subLevelWin == 0)
                    moves += 5;
            }
            type = Integer.parseInt(elem.getChildByName("Type").getText());
            star1 = Integer.parseInt(elem.getChildByName("Star1").getText());
            star2 = Integer.parseInt(elem.getChildByName("Star2").getText());
            star3 = Integer.parseInt(elem.getChildByName("Star3").getText());
            // Star values use the same 0.87 factor as moves in challenge mode, so 1000 becomes
            // 870. Fallback levels do not scale their stars.
            if (settings.isChallengeMode()) {
                star1 = Math.round(star1 * 0.87f);
                star2 = Math.round(star2 * 0.87f);
                star3 = Math.round(star3 * 0.87f);
            }
            missionIndex = 0;
            missions = new ArrayList<Mission>();
            Array<XmlReader.Element> xmlMissions = elem.getChildrenByName("Mission");
            // At least one Mission element is required. first() on an empty libGDX Array throws,
            // which ends the load.
            Mission mission = parseMission(xmlMissions.first());
            missions.add(mission);
            // Only the second element is parsed beyond the first; any later Mission elements are
            // ignored.
            if (xmlMissions.size > 1) {
                missions.add(parseMission(xmlMissions.get(1)));
            }
            // Both lists must exist before parsePathAndStart, which only appends. Creating them
            // here also discards the previous level's paths and flags.
            paths = new ArrayList<>();
            startFlags = new ArrayList<Boolean>();
            // Path and Start must both be present. A missing one makes getChildByName return null,
            // and calling getText on it throws.
            parsePathAndStart(elem.getChildByName("Path").getText(), elem.getChildByName("Start").getText());

            // Scroll must be present for the same reason, even though parseScroll accepts empty or
            // null text.
            parseScroll(elem.getChildByName("Scroll").getText());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Moves the cursor forward with no bounds check. Callers should test hasNextMission first,
     * because advancing from the last mission makes this call and any later getCurrentMission
     * throw, and leaves missionIndex past the end.
     */
    public Mission advanceMission() {
        missionIndex++;
        return getCurrentMission();
    }

    /**
     * The declaration order, and so each ordinal, differs from the numeric index used in file
     * names and settings: Adventure has ordinal 1 but index 2, and HardMode has ordinal 2 but
     * index 1.
     */
    public enum GameMode {
        Story,
        Adventure,
        HardMode,
        Collect;

        /**
         * Maps the numeric index to a mode. Any index outside 0 to 3 returns null instead of
         * throwing.
         */
        public static GameMode fromIndex(int index) {
            switch (index) {
                case 0:
                    return Story;
                case 1:
                    return HardMode;
                case 2:
                    return Adventure;
                case 3:
                    return Collect;
            }
            return null;
        }

        /**
         * Reverses fromIndex by swapping ordinals 1 and 2, so toIndex(fromIndex(i)) equals i for i
         * from 0 to 3; for example, HardMode has ordinal 2 and returns 1. A null argument throws a
         * NullPointerException on ordinal().
         */
        public static int toIndex(GameMode m) {
            int value = m.ordinal();
            switch (value) {
                case 0:
                    value = 0;
                    break;
                case 1:
                    value = 2;
                    break;
                case 2:
                    value = 1;
                    break;
                case 3:
                    value = 3;
                    break;
            }
            return value;
        }
    }

    /**
     * Has a single constant, so ComboMissionType.valueOf accepts only the exact text Collect.
     */
    public enum ComboMissionType {
        Collect
    }

    /**
     * Has a single constant, so every Mission built by parseMission has type Collect.
     */
    public enum MissionType {
        Collect
    }

    /**
     * An inner, non-static class, so each Mission belongs to the LevelManager that created it.
     * parseMission creates a new one for each Mission element. Most goals come in pairs: a target
     * read from the XML and a matching Done counter that starts at zero.
     */
    public class Mission {

        public LevelManager.MissionType missionType;

        /**
         * A non-positive target removes its collect type, so later types shift down to line up
         * with the targets that remain.
         */
        public ArrayList<Cell.TileType> collectTypes;
        /**
         * Has the same length as collectCounts; index i of each refers to the same goal.
         */
        public ArrayList<Integer> collectTargets;

        public ArrayList<Integer> collectCounts;
        /**
         * True when at least one CollectTarget value was positive; otherwise it keeps the default
         * false.
         */
        public boolean hasCollectTarget;
        public int iceLayersDone;
        public int clearChain;
        public int cellTypeDone;
        public int lockers;
        public int chainCounted;
        public int clearIce;
        public int clearBlocker;
        public int clearBlockerSpecialStart;
        public int clearChainDone;
        public int superChain;
        public int superChainDone;
        /**
         * collectPower and collectPowerStart start equal, and collectPowerDone starts at 0. The
         * same holds for collectPower2 and findKey with their Start and Done fields.
         */
        public int collectPower;
        public int collectPowerStart;
        public int collectPowerDone;
        public int collectPower2;
        public int collectPower2Start;
        public int collectPower2Done;
        public int cellType;
        public int clearIceDone;
        public int clearBlockerDone;
        public int clearBlockerSpecial;
        public int clearBoxDone;
        public int stretch;
        public int stretchDone;
        public int clearBox;
        public int clearBigLocker;
        public int clearBigLockerDone;
        public int findGold;
        public int findGoldDone;
        public int clearTorch;
        public int clearTorchDone;
        public int clearFlip;
        public int clearFlipDone;
        public int pyramid;
        public int pyramidDone;
        public int skeleton;
        public int skeletonDone;
        public int clearSpider;
        public int clearSpiderDone;
        public int collectCoin;
        public int collectCoinDone;
        public int bigPyramid;
        public int bigPyramidDone;
        public int colorLocker;
        public int colorLockerDone;
        public int collectBug;
        public int collectBugDone;
        public int collectRock;
        public int collectRockDone;
        public int collectSLockerDone;
        public int collectSLocker;
        public int bigSLocker;
        public int bigSLockerDone;
        public int findKey;
        public int findKeyStart;
        public int findKeyDone;

        /**
         * One array of cell strings per row. Each row's width comes from its text, with nine cells
         * for a missing row or an eight-cell row.
         */
        public String[][] grid;
        /**
         * Taken from the Row element; it is also the number of arrays in grid.
         */
        public int row;
        /**
         * Taken from the Col element; it does not limit the width of the parsed rows.
         */
        public int col;

        /**
         * Set true only by setupCollectMission, for Collect-mode levels that have a branch there.
         */
        public boolean hasObjective;
        public int chainIndex;
        /**
         * cellGroups, helpTexts and goalCells are null unless setupCollectMission builds a
         * sequence. When it does, they have the same size and step i uses index i of each.
         */
        public CellListGroup cellGroups;
        public ArrayList<String> helpTexts;
        public ArrayList<GridPosition> goalCells;
        /**
         * True only for levels 6, 7 and 274 in Collect mode.
         */
        public boolean isExtra;
        public boolean isHidden;
    }
}
