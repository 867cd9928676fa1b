/*
 * Describes one board square of a tile grid and converts the numeric tile ids of a level layout
 * into tile types. The static helpers turn an id into a TileType and back, and classify ids and
 * types. Each instance is normally set up by init, which first resets the shared state and then
 * applies per-type values such as size, phase, stackCount, bundle and the active and doubled
 * flags. Further level codes are layered on afterwards through applyBonus, applyExtraCode,
 * setChainLevel and setIceLevel. During play, cells are emptied with reset, exchanged field by
 * field with swapWith, and queried through the is* predicates, which read the stored type and
 * flags.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cell{

    /**
     * The tile types isMatchable accepts, namely Type1..Type6 and icon_special. The Arrays.asList
     * list is fixed-size and is searched linearly on every call.
     */
    static private List<TileType> matchableTypes = Arrays.asList(TileType.Type1,TileType.Type2,TileType.Type3,
            TileType.Type4,TileType.Type5,TileType.Type6,TileType.icon_special);

    /**
     * Both id 7 (Hole) and id 24 (HoleThrough) count as holes. Any id that tileFromId does not
     * know maps to sqEmpty and so gives false.
     */
    static public boolean isHoleId(int id){
        TileType type = tileFromId(id);
        return type == TileType.Hole || type == TileType.HoleThrough;
    }

    static public boolean isMatchable(TileType p) {
        return matchableTypes.contains(p);
    }

    /**
     * Maps level ids 1..58 to tile types. Several results, such as blocker2, Fruit1 or SLocker3,
     * are construction-time kinds that init later rewrites to a different stored type.
     */
    static public TileType tileFromId(int id){
        switch (id){

            case 1: return TileType.Type1;
            case 2: return TileType.Type2;
            case 3: return TileType.Type3;
            case 4: return TileType.Type4;
            case 5: return TileType.Type5;
            case 6: return TileType.Type6;
            case 7: return TileType.Hole;
            case 8: return TileType.sqEmpty;
            case 9: return TileType.ThunderH;
            case 10: return TileType.ThunderV;
            case 11: return TileType.Bomb;
            case 12: return TileType.icon_special;

            case 13: return TileType.blocker;
            case 14: return TileType.blocker2;
            case 15: return TileType.blocker3;
            case 16: return TileType.blocker4;
            case 17: return TileType.monster;
            case 18: return TileType.Power;

            case 19: return TileType.Fruit1;
            case 20: return TileType.Fruit2;
            case 21: return TileType.Fruit3;

            case 22: return TileType.ToxicBlockerSpecial;
            case 23: return TileType.Bullet;
            case 24: return TileType.HoleThrough;
            case 25: return TileType.Golden;

            case 26: return TileType.Box1;
            case 27: return TileType.Box2;
            case 28: return TileType.Box3;
            case 29: return TileType.Torch;

            case 30: return TileType.BigLocker;
            case 31: return TileType.LockerU;

            case 32: return TileType.FlipOn;
            case 33: return TileType.FlipOff;

            case 34: return TileType.Pyramid;
            case 35: return TileType.Skeleton;
            case 36: return TileType.Power2;

            case 37: return TileType.Flip2On;
            case 38: return TileType.Flip2Off;
            case 39: return TileType.Spider;

            case 40: return TileType.BigPyramid;
            case 41: return TileType.ColorLocker;

            case 42: return TileType.Bug1;
            case 43: return TileType.Bug2;
            case 44: return TileType.Bug3;
            case 45: return TileType.Bug4;
            case 46: return TileType.Bug5;

            case 47: return TileType.Boat;
            case 48: return TileType.Child;

            case 49: return TileType.SLocker1;
            case 50: return TileType.SLocker2;
            case 51: return TileType.SLocker3;
            case 52: return TileType.SLocker4;
            case 53: return TileType.SLocker5;

            case 54: return TileType.BigSLocker1;
            case 55: return TileType.BigSLocker2;
            case 56: return TileType.BigSLocker3;
            case 57: return TileType.BigSLocker4;
            case 58: return TileType.BigSLocker5;
        }
        // Any id without a case, such as 0, a negative number or anything above 58, falls back to
        // sqEmpty, the same result as id 8.
        return TileType.sqEmpty;
    }

    // Reverse of tileFromId for the basic tile types; everything else maps to 0
    static public int typeToValue(TileType t){
        // Each listed type round-trips; for example, typeToValue(Hole) is 7 and tileFromId(7) is
        // Hole. Every other type yields 0, which tileFromId turns back into sqEmpty, so a blocker
        // or Box does not survive the round trip.
        switch (t){
            case Type1: return 1;
            case Type2: return 2;
            case Type3: return 3;
            case Type4: return 4;
            case Type5: return 5;
            case Type6: return 6;

            case Power: return 18;
            case monster: return 17;
            case Hole: return 7;
        }
        return 0;
    }

    /**
     * init sets this to Type1..Type5 for SLocker1..SLocker5 and resets it to sqEmpty for every
     * other type.
     */
    public TileType bundleType;
    /**
     * Stays null until init creates a list for ColorLocker (Type1..Type5) or BigSLocker1..5 (four
     * copies of one type). init does not clear it for other types, so a reused cell can keep an
     * earlier list.
     */
    public List<TileType> bundle;

    /**
     * applyBonus chooses the kind. RockBackplane and FindKey also carry a bonusLevel, while X2 and
     * Stretch leave it at 0.
     */
    public enum BonusKind {
        None,
        RockBackplane,
        FindKey,
        Stretch,
        X2
    };

    public enum BoostKind {
        None,
        Time,
        ThunderV,
        ThunderH,
        Special,
        Boom,
        Power,
        Hammer,
        Coin,
        Painter,
        Nova,
        Monster
    }

    /**
     * Gift, Box, TorchOn, PyramidOn, SLocker and BigSLocker have no id in tileFromId. init stores
     * Box, SLocker and BigSLocker in place of the numbered Box, SLocker and BigSLocker kinds it is
     * given.
     */
    public enum TileType {
        sqEmpty,

        Type1,Type2,Type3,Type4,Type5,Type6, icon_special,

        Power,Power2,monster, Hole,

        HoleThrough, blocker,blocker2,blocker3,blocker4,ToxicBlockerSpecial, Gift,

        ThunderV,ThunderH,

        Bomb,
        Fruit1,Fruit2,Fruit3,

        Bullet,

        Golden,

        Box,
        Box1,Box2,Box3,

        Torch, TorchOn,

        BigLocker, Child, LockerU, FlipOn, FlipOff, Flip2On, Flip2Off,

        Pyramid,Skeleton, PyramidOn, Spider, BigPyramid,ColorLocker,

        Bug1, Bug2, Bug3, Bug4, Bug5,

        Boat, SLocker, SLocker1, SLocker2, SLocker3, SLocker4, SLocker5,
        BigSLocker, BigSLocker1, BigSLocker2, BigSLocker3, BigSLocker4, BigSLocker5
    };

    /**
     * Assigned by applyExtraCode from codes 93..98, and kept through init, reset and swapWith.
     */
    public enum KeyKind {
        None,Key2H, Key2V, Key4, Key6H, Key6V, Key9
    }

    /**
     * Can differ from the value passed to init, because several kinds are collapsed or randomised
     * there. setType writes it with no other adjustment.
     */
    private TileType type;

    /**
     * init sets size per type: blocker 1..4, Box 1..3, BigLocker 6, Pyramid 3, Skeleton 5,
     * BigPyramid 7, and the bundle length for ColorLocker and BigSLocker. For a Boat it comes from
     * applyExtraCode. chainLevel and iceLevel hold 0 or 1..4, and variant is set here only for
     * monster, to 2.
     */
    public int superChainLevel, iceLevel, chainLevel, size, variant;
    public boolean refilled, active, frozen, doubled, fell, cleared, flagged, locked, hidden,stuck;
    /**
     * 1 after init or reset. ThunderH, ThunderV and Bomb set it to 2, 3 and 4, the only record of
     * the kind they started as, since their type becomes a random basic tile.
     */
    public int stackCount;

    public GridPosition superChainSource;
    public GridPosition parent;
    public GridPosition linePosition;
    public List<GridPosition> keyGroup;
    public ArrayList<GridPosition> line;

    public BonusKind bonus = BonusKind.None;
    /**
     * 1..4 for RockBackplane and 1..3 for FindKey, otherwise 0 after applyBonus.
     */
    public int bonusLevel;

    /**
     * Only ever set to None here, by init and reset. swapWith moves it with the tile.
     */
    public BoostKind effect;
    public KeyKind keyKind = KeyKind.None;

    /**
     * Never null once constructed. swapWith exchanges the two cells' lists, so each cell still
     * holds exactly one list.
     */
    public MatchList fallPath;

    /**
     * The Flip kinds store 0..3 here (FlipOn, FlipOff, Flip2On, Flip2Off), and Spider stores 2.
     * init resets it to 0 before the per-type case.
     */
    public int phase;

    public boolean pinned;
    public boolean spawned = false;
    public boolean marked = false;
    public float fadeInDelay = 0;
    public boolean cracked = false;

    /**
     * Decodes a single level value into a bonus kind and level. For example, 3 gives RockBackplane
     * at level 3, 5 gives X2, 6 gives Stretch, and 8 gives FindKey at level 2.
     */
    public void applyBonus(int bonusLevel, LevelManager.MissionType m){
        // Zeroed first so that X2, Stretch and unmatched values end with level 0. A value outside
        // 1..9 keeps whatever bonus kind the cell already had.
        this.bonusLevel = 0;
        if(bonusLevel > 0 && bonusLevel <= 4){
            this.bonus = BonusKind.RockBackplane;
            this.bonusLevel = bonusLevel;
            return;
        }
        if(bonusLevel == 5){
            this.bonus = BonusKind.X2;
            return;
        }
        if(bonusLevel == 6){
            this.bonus = BonusKind.Stretch;
            return;
        }
        if(bonusLevel > 6 && bonusLevel <= 9){
            this.bonus = BonusKind.FindKey;
            // Shifts 7..9 down to key levels 1..3.
            this.bonusLevel = bonusLevel - 6;
            return;
        }
    }

    /**
     * Only 1..4 are accepted. Any other value changes nothing, so neither chainLevel nor active is
     * reset here.
     */
    public void setChainLevel(int l){
        switch (l){
            case 1: this.active = true; this.chainLevel = 1;return;
            case 2: this.active = true; this.chainLevel = 2;return;
            case 3: this.active = true; this.chainLevel = 3;return;
            case 4: this.active = true; this.chainLevel = 4;return;
        }
    }

    /**
     * Accepts only 1..4. Any other value, 0 included, leaves iceLevel and active untouched, so a
     * nonzero level cannot be lowered to 0 through this method.
     */
    public void setIceLevel(int l){
        switch (l){
            case 1: this.active = true; this.iceLevel = 1;return;
            case 2: this.active = true; this.iceLevel = 2;return;
            case 3: this.active = true; this.iceLevel = 3;return;
            case 4: this.active = true; this.iceLevel = 4;return;
        }
    }

    // 92 marks the cell as cleared, 93..98 select a key shape, smaller codes give the super-chain
    // level (the size, for a Boat)
    public void applyExtraCode(int v){
        // Zero and negative codes do nothing, and codes 99 and above fall through the switch
        // without effect.
        if(v>0){
            // Checked before the v < 93 test, because 92 would otherwise be read as a super-chain
            // level.
            if(v == 92) { cleared = true; return;}
            // For example, code 3 on a Boat sets size to 3 and active to true, while on any other
            // type it sets superChainLevel to 3.
            if(v < 93) { this.active = true; if(type == TileType.Boat) size = v;else superChainLevel = v; return;}
            switch (v){
                case 93: keyKind = KeyKind.Key9; return;
                case 94: keyKind = KeyKind.Key6V; return;
                case 95: keyKind = KeyKind.Key6H; return;
                case 96: keyKind = KeyKind.Key4; return;
                case 97: keyKind = KeyKind.Key2V; return;
                case 98: keyKind = KeyKind.Key2H; return;
            }
        }
    }

    /**
     * Unlike init, this changes nothing else, so size, active, doubled and bundle keep the values
     * of the previous type.
     */
    public void setType(TileType t) {this.type = t; }

    /**
     * Relies on fallPath being non-null, which the constructor guarantees. After a swapWith, the
     * path cleared here may be the one that came from the other cell.
     */
    public void reset(){
        // init already clears most of the state. The lines below repeat some of it and add
        // fallPath, frozen and fell, which init leaves alone. bonus, keyKind, superChainLevel,
        // variant, bundle, locked, hidden and stuck survive.
        init(TileType.sqEmpty);
        this.size = 0;
        active = false;
        doubled = false;
        effect = BoostKind.None;
        fallPath.clear();
        phase = 0;
        chainLevel = 0; iceLevel = 0;
        flagged = false;
        stackCount = 1;
        covered = false;
        cleared = false;
        frozen = false;
        fell = false;
    }

    public boolean isType(TileType t) { return t == type; }

    /**
     * Compares stored types, so cells built from blocker and blocker3 match. A null argument
     * throws NullPointerException.
     */
    public boolean isSameType(Cell t) { return t.type == type; }

    public TileType getType() { return type; }

    /**
     * iceLevel above 0 blocks the cell, just like the blocker, FlipOn and Spider types.
     */
    public boolean isBlocked(){
        // Because init stores FlipOff, Flip2On and Flip2Off as FlipOn, all four flip kinds count
        // as blocked.
        return iceLevel > 0 || isType(TileType.blocker) || isType(TileType.FlipOn) || isType(TileType.Spider);
    }

    /**
     * BigSLocker is the stored type for BigSLocker1..5. Pyramid, which init gives size 3, is not
     * included.
     */
    public boolean isLarge() { return type == TileType.BigLocker || type == TileType.Skeleton || type == TileType.BigPyramid
            || type == TileType.ColorLocker || type == TileType.Boat || type == TileType.BigSLocker;}

    /**
     * The active flag excludes most special tiles. For example, Box1 becomes Box with active false
     * and is solid, while a blocker or Hole is not.
     */
    public boolean isSolid() { return type != TileType.sqEmpty && type != TileType.Hole && !active; }

    /**
     * Same test as isSolid, with doubled cells added. Fruit and Bug cells are active but doubled,
     * so they are occupied without being solid.
     */
    public boolean isOccupied() {return (type != TileType.sqEmpty && type != TileType.Hole && !active) || doubled; }

    public boolean isEmpty() { return type == TileType.sqEmpty; }

    public boolean isPower() { return type == TileType.Power || type == TileType.Power2; }

    public boolean isChild() { return type == TileType.Child;}

    /**
     * init(Hole) sets active, so only a cell built from HoleThrough, or one whose flag was changed
     * later, is an open hole.
     */
    public boolean isOpenHole() {return type == TileType.Hole && !active;}

    /**
     * Resets the common state, then applies the per-type setup. The stored type can end up
     * different from tt, so isType(tt) may be false straight after init(tt). Fields outside this
     * list, such as bonus, keyKind, frozen, fell and variant (except for monster), keep their
     * earlier values.
     */
    public void init(TileType tt){
        // Resets the common fields before the switch, so each case only needs to override what
        // differs from these defaults.
        this.type = tt; locked = false; chainLevel = 0; iceLevel = 0; size = 0; effect = BoostKind.None;  active = false; phase = 0; cleared = false; doubled = false; flagged = false;
        bundleType = TileType.sqEmpty;
        stackCount = 1;
        covered = false;
        // Types without a case, such as Type1..Type6, icon_special, Power, Power2, Golden or
        // Bullet, keep tt as their type with the defaults above.
        switch (tt){
            case monster: active = true; variant = 2; break;
            case Hole: active = true; break;
            case HoleThrough: this.type = TileType.Hole; break;

            case blocker: this.size = 1; this.active = true; break;
            case blocker2: this.size = 2; this.active = true; this.type = TileType.blocker; break;
            case blocker3: this.size = 3; this.active = true; this.type = TileType.blocker; break;
            case blocker4: this.size = 4; this.active = true; this.type = TileType.blocker; break;
            case ToxicBlockerSpecial: this.size = 1; this.active = true; break;

            // libGDX MathUtils.random(1,5) is inclusive, so the type is one of Type1..Type5 and
            // never Type6 or icon_special. Two cells built from the same kind can therefore
            // differ.
            case ThunderV: this.type = tileFromId(MathUtils.random(1,5)); stackCount = 3; break;
            case ThunderH: this.type = tileFromId(MathUtils.random(1,5)); stackCount = 2; break;
            case Bomb: this.type = tileFromId(MathUtils.random(1,5)); stackCount = 4; break;

            // Fruit and Bug kinds become a plain basic tile with doubled and active set, and
            // isOccupied reads doubled.
            case Fruit1: this.type = TileType.Type1; this.active = true; this.doubled = true; break;
            case Fruit2: this.type = TileType.Type2; this.doubled = true; this.active = true; break;
            case Fruit3: this.type = TileType.Type3; this.doubled = true; this.active = true; break;

            // active stays false, so a Box is solid. Its size of 1..3 is the only trace of which
            // Box kind it came from.
            case Box1: this.size = 1; this.active = false; this.type = TileType.Box;break;
            case Box2: this.size = 2; this.active = false; this.type = TileType.Box;break;
            case Box3: this.size = 3; this.active = false; this.type = TileType.Box;break;

            case Torch: case TorchOn: this.active = true; break;
            case BigLocker: this.size = 6; this.active = true; break;
            case Child: case LockerU: size = 0; active = true; break;
            case FlipOn: size = 0; active = true; phase = 0; break;
            // Every flip kind is stored as FlipOn, and phase keeps which of the four it was.
            case FlipOff: size = 0; active = true; phase = 1; this.type = TileType.FlipOn;break;
            case Flip2On: size = 0; active = true; phase = 2; this.type = TileType.FlipOn;break;
            case Flip2Off: size = 0; active = true; phase = 3; this.type = TileType.FlipOn; break;
            case Pyramid: size = 3; active = true; break;
            case Skeleton: size = 5; active = true; break;
            case PyramidOn: active = true; break;
            case Spider: size = 0; phase = 2; active = true; break;
            case BigPyramid: size = 7; active = true; break;
            // A new list is built on each call, so cells never share a bundle.
            case ColorLocker: bundle = new ArrayList<Cell.TileType>(Arrays.asList(TileType.Type1,TileType.Type2,TileType.Type3,TileType.Type4, TileType.Type5)); size = 5; active = true; break;

            case Bug1: this.doubled = true; this.active = true; this.type = TileType.Type1; break;
            case Bug2: this.doubled = true; this.active = true; this.type = TileType.Type2; break;
            case Bug3: this.doubled = true; this.active = true; this.type = TileType.Type3; break;
            case Bug4: this.doubled = true; this.active = true; this.type = TileType.Type4; break;
            case Bug5: this.doubled = true; this.active = true; this.type = TileType.Type5; break;

            case Boat: this.active = true; break;

            // Every SLocker kind has size 1, and the colour is kept in bundleType rather than in
            // bundle.
            case SLocker1: this.active = true; size = 1; type = TileType.SLocker; bundleType = TileType.Type1;
                break;
            case SLocker2: this.active = true; size = 1; type = TileType.SLocker; bundleType = TileType.Type2;
                break;
            case SLocker3: this.active = true; size = 1; type = TileType.SLocker; bundleType = TileType.Type3;
                break;
            case SLocker4: this.active = true; size = 1; type = TileType.SLocker; bundleType = TileType.Type4;
                break;
            case SLocker5: this.active = true; size = 1; type = TileType.SLocker; bundleType = TileType.Type5;
                break;
            // Four entries of one colour, so size becomes 4, and the stored type BigSLocker counts
            // as large.
            case BigSLocker1: this.bundle = new ArrayList<>(Arrays.asList(TileType.Type1,TileType.Type1,TileType.Type1,TileType.Type1));
                this.size = bundle.size(); this.active = true; this.type = TileType.BigSLocker;
                break;
            case BigSLocker2: this.bundle = new ArrayList<>(Arrays.asList(TileType.Type2,TileType.Type2,TileType.Type2,TileType.Type2));
                this.size = bundle.size(); this.active = true; this.type = TileType.BigSLocker;
                break;
            case BigSLocker3: this.bundle = new ArrayList<>(Arrays.asList(TileType.Type3,TileType.Type3,TileType.Type3,TileType.Type3));
                this.size = bundle.size(); this.active = true; this.type = TileType.BigSLocker;
                break;
            case BigSLocker4: this.bundle = new ArrayList<>(Arrays.asList(TileType.Type4,TileType.Type4,TileType.Type4,TileType.Type4));
                this.size = bundle.size(); this.active = true; this.type = TileType.BigSLocker;
                break;
            case BigSLocker5: this.bundle = new ArrayList<>(Arrays.asList(TileType.Type5,TileType.Type5,TileType.Type5,TileType.Type5));
                this.size = bundle.size(); this.active = true; this.type = TileType.BigSLocker;
                break;
        }
    }

    /**
     * Cleared by both init and reset, but not exchanged by swapWith.
     */
    public boolean covered;

    /**
     * Swaps only the listed fields. superChainLevel, locked, flagged, hidden, stuck, covered,
     * bonus, keyKind, bundle, bundleType, phase, the linked positions and line stay with their
     * cell. The fall paths themselves are exchanged rather than copied.
     */
    public void swapWith(Cell o){
        // Each field is exchanged through its own temporary. Calling with this leaves every field
        // unchanged, and a null argument throws NullPointerException.
        TileType lt = o.type;    o.type = type;                                   type = lt;
        int ls = o.stackCount;   o.stackCount =  stackCount;                      stackCount = ls;
        int lv = o.variant;      o.variant = variant;                             variant = lv;
        int lr = o.chainLevel;   o.chainLevel = chainLevel;                       chainLevel = lr;
        int lsiz = o.size;       o.size = size;                                   size = lsiz;
        int lc = o.iceLevel;     o.iceLevel = iceLevel;                           iceLevel = lc;
        BoostKind le = o.effect; o.effect = effect;                               effect = le;
        // Exchanging references keeps both fall paths non-null, which reset relies on when it
        // clears them.
        MatchList lb = o.fallPath; o.fallPath = fallPath;                         fallPath = lb;
        boolean lm = o.refilled; o.refilled = refilled;                           refilled = lm;
        float lo = o.fadeInDelay; o.fadeInDelay = fadeInDelay;                    fadeInDelay = lo;
        boolean la = o.active;   o.active = active;                               active = la;
        boolean lf = o.frozen;   o.frozen = frozen;                               frozen = lf;
        boolean ld = o.doubled;  o.doubled = doubled;                             doubled = ld;
        boolean lch = o.fell;    o.fell = fell;                                   fell = lch;
        boolean lcl = o.cleared; o.cleared = cleared;                             cleared = lcl;
    }

    /**
     * The fall path is created after init, so init must not touch fallPath. A fall path is
     * created only here, never inside init.
     */
    public Cell(TileType type) { init(type); fallPath = new MatchList(); }

}
