/*
 * Builds and updates the 70×70 view of one board cell as a stack of tagged child actors: a main
 * icon tagged ICON_TAG, optional chain, super chain and ice layers, and effects tagged EFFECT_TAG.
 * Children are found again by their user-object tag through findChildByTag, so refresh and the
 * update methods change or remove a layer in place instead of rebuilding the whole view.
 * updateIcon chooses the icon's actor from the cell's type, size, stack count and flags. The
 * remaining public methods add shine, pulse, cover, fade-out, swap and move animations to the view
 * or its icon.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import sprite.SpriteAnimation;
import app.thunder.AnimatedEffect;
import game.scene.Assets;
import game.scene.FileUtils;
import app.game.Cell;

public class BlockerView extends Group {
    /**
     * Layers are built in a fixed order: the icon first, then the chain or super chain, then ice.
     * updateIcon also sends most icons to the back, so the later layers draw over them.
     */
    public BlockerView(Cell cell, boolean animate) {
        setSize(70, 70);
        updateIcon(cell);

        // A positive chainLevel shows the normal chain and hides the super chain even when
        // superChainLevel is also positive.
        if (cell.chainLevel > 0) {
            updateChain(cell);
        } else if (cell.superChainLevel > 0) {
            updateSuperChain(cell);
        }
        if (cell.iceLevel > 0) {
            updateIce(cell);
        }
        // Align.center is 1, so the origin becomes the middle of the 70×70 view. This is the pivot
        // for scale actions such as the swell in swapWith.
        setOrigin(1);
    }

    /**
     * Looks up the region in the main icon atlas. If it is found, adds it at 7/9 of its pixel
     * size, tagged as the main icon, centred horizontally and resting on the bottom edge. For
     * example, a 63-pixel-wide region becomes 49 wide at x = 10.5. Returns null and adds nothing
     * when the region is missing.
     */
    private TextureImage addIconImage(String region, boolean animate) {
        TextureRegion resource = Assets.getMainIconPak().findRegion(region);
        TextureImage image = null;
        if (resource != null) {
            image = new TextureImage(resource, resource.getRegionWidth() * 0.7777778F, resource.getRegionHeight() * 0.7777778F);
            image.setUserObject("ICON_TAG");
            image.setPosition((70 - image.getWidth()) / 2, 0);
            addActor(image);
        }
        return image;
    }

    /**
     * Builds a two-layer burst: an 85×85 ring that spins a full turn every 0.4 s, and a 70%-opaque
     * bubble that grows from half scale to 0.9 over 0.7 s. When the bubble finishes growing, the
     * whole group removes itself.
     */
    private Group createItemEffect() {
        final Group group = new Group();
        Actor bubble = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"), 85, 85);
        bubble.setOrigin(1);
        // The 85-unit ring is offset by (70 - 85) / 2 = -7.5 on each axis, so it overhangs the
        // cell evenly on every side.
        bubble.setPosition((70 - bubble.getWidth()) / 2, (70 - bubble.getHeight()) / 2);
        bubble.addAction(Actions.forever(Actions.rotateBy(360, .4f)));
        group.addActor(bubble);

        bubble = new TextureImage(Assets.getMainEffectPak().findRegion("bubble_dis"));
        bubble.setOrigin(1);
        bubble.setPosition((70 - bubble.getWidth()) / 2, (70 - bubble.getHeight()) / 2);
        bubble.setColor(1f, 1f, 1f, 0.7f);
        bubble.setScale(0.5f);
        bubble.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, .7f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Removing the group also stops the forever-rotating ring, which has no end of its
                // own.
                group.remove();
            }
        })));
        group.addActor(bubble);
        return group;
    }

    /**
     * Keeps one optional layer in step with the add flag. It creates the tagged image only when
     * none is found and add is true, removes a found one when add is false, and otherwise swaps
     * the found image's region in place so it keeps its position in the child order. A missing
     * region leaves the view as it was. New images sit at (0, 0), not centred like the main icon.
     */
    private void updateTaggedIcon(boolean add, String tag, String region) {
        Actor image = findChildByTag(tag);
        if (image == null) {
            if (add) {
                TextureRegion resource = Assets.getMainIconPak().findRegion(region);

                if (resource != null) {
                    image = new TextureImage(resource, resource.getRegionWidth() * 0.7777778F, resource.getRegionHeight() * 0.7777778F);
                    image.setUserObject(tag);
                    addActor(image);
                }
            }
        } else {
            if (!add) {
                image.remove();
            } else {
                // For example, a chain going from level 3 to level 2 keeps the same actor and only
                // switches its art from "chain3" to "chain2".
                TextureRegion resource = Assets.getMainIconPak().findRegion(region);

                if (resource != null) {
                    ((TextureImage) image).applyRegionSized(resource, resource.getRegionWidth() * 0.7777778F, resource.getRegionHeight() * 0.7777778F);
                }
            }
        }
    }

    /**
     * Runs only for matchable types other than Type6. It plays the "<type>_shine" frames from the
     * effect atlas with a frame time of 0.085 s, scaled by 7/9 around their centre and centred in
     * the cell.
     */
    public void addShine(Cell cell) {
        if (Cell.isMatchable(cell.getType())) {
            if(!cell.isType(Cell.TileType.Type6)) {
                AnimatedEffect animation = new AnimatedEffect(Assets.getMainEffectPak().createSprites(cell.getType().toString() + "_shine"), 0.085f, 1);
                animation.setOrigin(animation.getWidth() / 2, animation.getHeight() / 2);
                animation.setScale(0.7777778f);
                animation.setPosition((70 - animation.getWidth()) / 2, (70 - animation.getHeight()) / 2);
                addActor(animation);
            }
        }
    }


    /**
     * Squashes the icon to 112% width, pauses 0.05 s, then stretches it to 112% height, repeating
     * forever in 0.17 s cycles. resetIconScale cancels this. Nothing happens when there is no
     * icon.
     */
    public void pulseIcon() {
        Actor image = findChildByTag("ICON_TAG");
        if (image != null) {
            image.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.scaleTo(1.12f, 1.00f, 0.06f),
                            Actions.delay(0.05f),
                            Actions.scaleTo(1.00f, 1.12f, 0.06f)
                    )
            ));
        }
    }

    /**
     * Scans children in draw order and returns the first one whose user object equals the tag, or
     * null when none does.
     */
    public Actor findChildByTag(String tag) {
        for (Actor a : getChildren()) {
            if (a.getUserObject() != null && a.getUserObject().equals(tag)) return a;
        }
        return null;
    }

    /**
     * Plays the "blocker_u" frames, minus frame 0, on top of the icon. The animation is anchored
     * at the icon's position and scaled by 7/9 from its lower-left corner. An icon must already
     * exist, since its position is read without a check.
     */
    public void addBlockerCover() {
        Actor icon = findChildByTag("ICON_TAG");
        Array<Sprite> animationFrames = Assets.getMainIconPak().createSprites("blocker_u");
        animationFrames.removeIndex(0);
        AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.1f, 1);
        animation.setPosition(icon.getX(), icon.getY());
        animation.setOrigin(0, 0);
        animation.setScale(0.7777778f);
        addActor(animation);
    }

    public void probeIcon() {
        Actor image = findChildByTag("ICON_TAG");
    }

    /**
     * Fades the whole view to transparent over 0.15 s, then detaches it from its parent.
     */
    public void playFadeOut() {
        addAction(Actions.sequence(Actions.alpha(0, .15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    /**
     * Clearing every action on the icon stops a pulse started by pulseIcon. Its scale then snaps
     * back to 1.
     */
    public void resetIconScale() {
        Actor image = findChildByTag("ICON_TAG");
        if (image != null) {
            image.clearActions();
            image.setScale(1, 1);
        }
    }

    /**
     * Plays an out-and-back exchange. First, each view moves to the other's spot over 0.2 s, with
     * this one swelling 1 → 1.4 → 1 and the card shrinking 1 → 0.6 → 1. Then both move back to
     * their own spots with the scaling reversed. onFinish runs at the end of this view's sequence.
     */
    public void swapWith(final BlockerView card, RunnableAction onFinish) {
        // Positions and z-indices are captured before any action runs, so both sequences aim at
        // the starting layout even though toFront changes the z-order at once.
        final float x1 = getX();
        final float y1 = getY();
        final float x2 = card.getX();
        final float y2 = card.getY();

        final int z1 = getZIndex();
        final int z2 = card.getZIndex();

        // This view is drawn above the card for the outbound half. At the midpoint it drops back
        // to z1 and the card comes to the front for the return half.
        toFront();
        addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, .1f), Actions.scaleBy(-0.4f, -0.4f, .1f)), Actions.moveTo(x2, y2, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setZIndex(z1);
                    }
                }),
                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, .1f), Actions.scaleBy(0.4f, 0.4f, .1f)), Actions.moveTo(x1, y1, 0.2f)),
                onFinish));

        // The card's sequence mirrors this view's, with opposite scaling and the same 0.2 s legs,
        // so the two views cross and return together.
        card.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, .1f), Actions.scaleBy(0.4f, 0.4f, .1f)), Actions.moveTo(x1, y1, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        card.toFront();
                    }
                }),
                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, .1f), Actions.scaleBy(-0.4f, -0.4f, .1f)), Actions.moveTo(x2, y2, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Final positions are written exactly so any float drift from the move
                        // actions is gone; the card gets its z-index z2 back.
                        card.setZIndex(z2);
                        card.setPosition(x2, y2);
                        setPosition(x1, y1);
                    }
                })));
    }

    /**
     * One-way form of swapWith: the two views trade places over 0.2 s with the same opposite swell
     * and shrink, and onFinish runs once this view arrives. Neither z-index is restored and no
     * final positions are rewritten, so this view stays in front.
     */
    public void moveTo(BlockerView card, RunnableAction onFinish) {
        float x1 = getX();
        float y1 = getY();
        float x2 = card.getX();
        float y2 = card.getY();

        toFront();
        addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, .1f), Actions.scaleBy(-0.4f, -0.4f, .1f)),
                Actions.moveTo(x2, y2, 0.2f)),
                onFinish));
        card.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, .1f), Actions.scaleBy(0.4f, 0.4f, .1f)),
                Actions.moveTo(x1, y1,  0.2f))));
    }

    /**
     * Same layer order as the constructor, applied to an existing view; a chain, super chain or
     * ice layer whose count has dropped to zero is removed.
     */
    public void refresh(Cell dataCell) {
        updateIcon(dataCell);
        // Checking for the tag as well as the level sends a layer that is still shown at level
        // zero through its update, which removes it. For example, chainLevel going from 1 to 0
        // with CHAIN_TAG present calls updateChain, and the chain image is removed.
        if (dataCell.chainLevel > 0 || findChildByTag("CHAIN_TAG") != null) {
            updateChain(dataCell);
        } else if (dataCell.superChainLevel > 0 || findChildByTag("SUPER_CHAIN_TAG") != null) {
            updateSuperChain(dataCell);
        }
        if (dataCell.iceLevel > 0 || findChildByTag("ICE_TAG") != null) {
            updateIce(dataCell);
        }
    }

    /**
     * The region name is "chain" followed by the level, so level 3 shows "chain3". A level of zero
     * or less removes the chain image.
     */
    public void updateChain(Cell dataCell) {
        updateTaggedIcon(dataCell.chainLevel > 0, "CHAIN_TAG", "chain" + dataCell.chainLevel);
    }

    /**
     * Uses the same scheme as updateChain, with regions named "ice" plus the level.
     */
    public void updateIce(Cell dataCell) {
        updateTaggedIcon(dataCell.iceLevel > 0, "ICE_TAG", "ice" + dataCell.iceLevel);
    }

    /**
     * Refreshes the main icon for the cell's current state. For most types, the old icon and any
     * EFFECT_TAG child are removed and a new actor is chosen. The checks run in order: the special
     * toxic blocker, then any positive size, then icon_special, then matchable tiles, then
     * single-region items. FlipOn, Spider and Pyramid keep an existing icon and pass it the new
     * state, while a BigPyramid icon is kept unchanged.
     */
    public void updateIcon(Cell dataCell) {
        Actor image = findChildByTag("ICON_TAG");
        // Icons of these types are kept instead of being rebuilt; a rebuilt icon takes its glow or
        // fire with it.
        if (image != null && !dataCell.isType(Cell.TileType.FlipOn) && !dataCell.isType(Cell.TileType.Spider) && !dataCell.isType(Cell.TileType.Pyramid) && !dataCell.isType(Cell.TileType.BigPyramid)) {
            image.remove();
            // Clearing the reference sends the code into the creation branch below.
            image = null;
            Actor effect = findChildByTag("EFFECT_TAG");
            if (effect != null) effect.remove();
        }
        // Empty cells, holes and child cells get no new icon, so for most types the icon removed
        // above stays gone.
        if (!dataCell.isEmpty() && !dataCell.isType(Cell.TileType.Hole) && !dataCell.isChild()) {
            if (image == null) {
                TextureRegion resource;
                if (dataCell.isType(Cell.TileType.ToxicBlockerSpecial)) {
                    final Group group = new Group();
                    image = group;
                    image.setUserObject("ICON_TAG");
                    addActor(image);

                    Array<Sprite> animationFrames = Assets.getMainIconPak().createSprites("blocker_special");

                    // Frames change every 0.4 s. A random start delay of up to 0.4 s keeps
                    // neighbouring special blockers from animating in step.
                    AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.4f);
                    // The bottom-centre origin keeps the base of the scaled animation on the
                    // cell's bottom edge. Horizontal centring uses the unscaled width.
                    animation.setOrigin(animation.getWidth() / 2, 0);
                    animation.setScale(0.7777778f);
                    animation.setPosition((70 - animation.getWidth()) / 2, 0);
                    animation.setDelay(MathUtils.random(0, 0.400f));
                    group.addActor(animation);

                } else if (dataCell.size > 0) {
                    if (dataCell.isType(Cell.TileType.Box)) {
                        image = addIconImage("Box", true);
                    } else if (dataCell.isType(Cell.TileType.BigLocker)) {
                        image = new LockerBoard();
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else if (dataCell.isType(Cell.TileType.Skeleton)) {
                        image = new SkeletonActor();
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else if (dataCell.isType(Cell.TileType.Pyramid)) {
                        image = new LionRow();
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else if (dataCell.isType(Cell.TileType.BigPyramid)) {
                        image = new PyramidBoard();
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else if (dataCell.isType(Cell.TileType.ColorLocker)) {
                        image = new ColorBlockerView(dataCell);
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else if (dataCell.isType(Cell.TileType.Boat)) {
                        image = new BoatCard(dataCell);
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    }else if (dataCell.isType(Cell.TileType.SLocker)) {
                        final Group group = new Group();
                        image = group;
                        image.setUserObject("ICON_TAG");
                        addActor(image);

                        // The region is "sLocker_" plus bundleType, offset to (-8, -5). The region
                        // must exist, because its size is read without a check.
                        resource = Assets.getMainIconPak().findRegion("sLocker_" + dataCell.bundleType);
                        TextureImage textureImage = new TextureImage(resource, resource.getRegionWidth() * 0.7777778F, resource.getRegionHeight() * 0.7777778F);
                        textureImage.setPosition(-8, -5);
                        group.addActor(textureImage);
                    } else if (dataCell.isType(Cell.TileType.BigSLocker)) {
                        image = new AmuletBoard(dataCell);
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else
                        image = addIconImage("blocker" + dataCell.size, false);
                } else if (dataCell.isType(Cell.TileType.icon_special)) {
                    final Group group = new Group();
                    image = group;
                    image.setUserObject("ICON_TAG");
                    addActor(image);

                    Array<Sprite> animationFrames = Assets.getMainIconPak().createSprites("icon_special");
                    AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.2f);
                    animation.setOrigin(0, 0);
                    animation.setScale(0.7777778f);
                    group.addActor(animation);
                    AnimatedActor bg = new AnimatedActor("effects/icon_special_bg.xml", Assets.getMainEffectPak());
                    bg.setPosition(0, 0);
                    group.addActor(bg);
                    bg.resetAnimation();
                } else if (Cell.isMatchable(dataCell.getType())) {
                    if (dataCell.doubled) {
                        image = new AnimatedIcon(dataCell);
                        image.setUserObject("ICON_TAG");
                        addActor(image);
                    } else {
                        if (dataCell.stackCount > 1) {
                            // For example, counts of 2, 3 or 6 fall through to the MonsterAvatar
                            // branch.
                            if (dataCell.stackCount == 4 || dataCell.stackCount == 5) {
                                Group group = new Group();
                                image = group;
                                image.setUserObject("ICON_TAG");
                                addActor(image);

                                group.addActor(createItemEffect());

                                group.addActor(new TextureImage(Assets.getMainIconPak().findRegion(dataCell.getType().toString() + "_boom"), 70, 70));
                                AnimatedActor bg = new AnimatedActor("effects/point_boom.xml", Assets.getMainEffectPak());
                                // The explosion effect sits at (56, 64), drawn over the boom art.
                                bg.setPosition(56, 64);//explosion effects
                                group.addActor(bg);
                                bg.resetAnimation();
                                image.setSize(70, 70);
                                image.setOrigin(1);
                                // A breathing loop around the centre set just above: the group
                                // squeezes to 95% width over 1.2 s and returns over 1.2 s, a 2.4 s
                                // cycle.
                                image.addAction(Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(.95f, 1.f, 1.2f),
                                                Actions.scaleTo(1, 1, 1.2f)
                                        )
                                ));
                            } else {
                                image = new MonsterAvatar(dataCell);
                                ((MonsterAvatar) image).addActorAt(0, createItemEffect());
                                image.setUserObject("ICON_TAG");
                                addActor(image);
                            }
                        } else {
                            if (dataCell.cleared) {
                                Group group = new Group();
                                image = group;
                                image.setUserObject("ICON_TAG");
                                addActor(image);
                                image.setSize(70, 70);
                                image.setOrigin(1);

                                group.addActor(new TextureImage(Assets.getMainIconPak().findRegion(dataCell.getType().toString()), 70, 70));

                                // The coin is scaled to 0.8 around its centre and placed at (20,
                                // 23) over the tile art.
                                SpriteAnimation coin = FileUtils.createSpriteFromPak("coin", Assets.getMainEffectPak());
                                coin.setOrigin(1);
                                coin.setScale(.8f);
                                coin.setPosition(20, 23);
                                group.addActor(coin);

                            } else {
                                image = new TextureImage(Assets.getMainIconPak().findRegion(dataCell.getType().toString()), 70, 70);
                                image.setUserObject("ICON_TAG");
                                addActor(image);
                            }
                        }
                    }
                } else if (dataCell.isType(Cell.TileType.Power)) {
                    // The glow is inserted at child index 0, so it draws beneath every other
                    // layer. Its EFFECT_TAG means it is removed together with the icon on the next
                    // rebuild.
                    image = addIconImage("power", true);
                    AnimatedActor bg = new AnimatedActor("effects/special_bg.xml", Assets.getMainEffectPak());
                    bg.setUserObject("EFFECT_TAG");
                    addActorAt(0, bg);
                    bg.resetAnimation();
                } else if (dataCell.isType(Cell.TileType.Power2)) {
                    image = addIconImage("power2", true);
                    AnimatedActor bg = new AnimatedActor("effects/special_bg.xml", Assets.getMainEffectPak());
                    bg.setUserObject("EFFECT_TAG");
                    addActorAt(0, bg);
                    bg.resetAnimation();
                } else if (dataCell.isType(Cell.TileType.Bullet)) {
                    image = addIconImage("bullet", true);
                } else if (dataCell.isType(Cell.TileType.Golden)) {
                    image = addIconImage("golden", true);
                } else if (dataCell.isType(Cell.TileType.Torch)) {
                    image = addIconImage("Torch_off", true);
                } else if (dataCell.isType(Cell.TileType.TorchOn)) {
                    image = addIconImage("Torch_on", true);
                    // The fire comes from the dialog atlas and sits at (35, 20) over the lit
                    // torch. It is tagged as an effect so it goes away with the icon.
                    AnimatedActor fire = new AnimatedActor("effects/torch_fire.xml", Assets.getDialogScreenPak());
                    fire.setPosition(35, 20);
                    fire.setUserObject("EFFECT_TAG");
                    addActor(fire);
                    fire.resetAnimation();
                } else if (dataCell.isType(Cell.TileType.LockerU)) {
                    image = addIconImage("blocker_u", true);
                } else if (dataCell.isType(Cell.TileType.FlipOn)) {
                    image = new FlipMummy(dataCell);
                    image.setUserObject("ICON_TAG");
                    addActor(image);
                } else if (dataCell.isType(Cell.TileType.Spider)) {
                    image = new SpiderCard(dataCell);
                    image.setUserObject("ICON_TAG");
                    addActor(image);
                }

                // Power, Power2 and doubled icons keep their place; every other icon is sent to
                // the back.
                if (image != null && !dataCell.isType(Cell.TileType.Power) && !dataCell.isType(Cell.TileType.Power2) && !dataCell.doubled) {
                    // Moving the icon to the back keeps chain, ice and super chain layers drawn on
                    // top of it.
                    image.toBack();
                }
            } else {
                // An existing icon of a kept type is updated in place. The casts rely on that icon
                // having been built by this method for the same type. BigPyramid has no branch
                // here, so its icon stays as first built.
                if (dataCell.isType(Cell.TileType.FlipOn)) {
                    ((FlipMummy) image).updateFlip(dataCell);
                } else if (dataCell.isType(Cell.TileType.Pyramid)) {
                    ((LionRow) image).spawnLion(dataCell.size);
                } else if (dataCell.isType(Cell.TileType.Spider)) {
                    ((SpiderCard) image).updateDoor(dataCell);
                }
            }
        }
    }

    /**
     * Creates the super chain layer from the cell's level when none exists. Otherwise it sets the
     * shown count, which pops the label, and removes the layer once the level is zero or below.
     */
    public void updateSuperChain(Cell cell) {
        Actor chain = findChildByTag("SUPER_CHAIN_TAG");
        if (chain == null) {
            chain = new SuperChainView(cell);
            chain.setUserObject("SUPER_CHAIN_TAG");
            addActor(chain);
        } else {
            ((SuperChainView) chain).setCount(cell.superChainLevel);
            if (cell.superChainLevel <= 0)
                chain.remove();
        }
    }

}
