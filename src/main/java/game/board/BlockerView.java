package game.board;

import actors.SpriteActor;
import app.thunder.AnimatedEffect;
import assets.Assets;
import assets.FileUtils;
import l6.w0_2;
import app.game.Cell;

/**
 * Tile view for one board cell, built on a 70x70 square; child layers (icon, chain, super chain,
 * ice) are found again by their tag, so each tag is expected at most once.
 */
public class BlockerView extends k6.j_2 {
    public BlockerView(Cell cell, boolean animate) {
        v0(70, 70);
        updateIcon(cell);

        // A positive rowLevel shows the normal chain and hides the super chain even when value is
        // also positive.
        if (cell.rowLevel > 0) {
            updateChain(cell);
        } else if (cell.value > 0) {
            updateSuperChain(cell);
        }
        if (cell.columnLevel > 0) {
            updateIce(cell);
        }
        // Origin is set after the children are added, so scaling and rotating happen around the
        // middle of the 70x70 square.
        o0(1);
    }

    /**
     * Returns null and adds nothing when the region is not in the atlas; the animate flag is not
     * used.
     */
    private TextureImage addIconImage(String region, boolean animate) {
        t5.r_2 resource = Assets.getGameAtlas().l(region);
        TextureImage image = null;
        if (resource != null) {
            // Regions are drawn at 0.7777778 of their atlas size, which is 7/9; a 90-pixel region
            // becomes 70 pixels, the size of one cell.
            image = new TextureImage(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F);
            image.y0("ICON_TAG");
            // Centred horizontally but kept on the bottom edge, so taller icons stick out above
            // the cell.
            image.q0((70 - image.J()) / 2, 0);
            K0(image);
        }
        return image;
    }

    /**
     * Builds a spinning bubble plus a fading bubble; once the second bubble's scale action ends
     * after 0.7 seconds, the whole group removes itself.
     */
    private k6.j_2 createItemEffect() {
        final k6.j_2 group = new k6.j_2();
        k6.f_2 bubble = new TextureImage(Assets.getUiAtlas().l("win_item2"), 85, 85);
        bubble.o0(1);
        bubble.q0((70 - bubble.J()) / 2, (70 - bubble.y()) / 2);
        bubble.j(l6.b0_2.g(l6.b0_2.r(360, .4f)));
        group.K0(bubble);

        bubble = new TextureImage(Assets.getEffectAtlas().l("bubble_dis"));
        bubble.o0(1);
        bubble.q0((70 - bubble.J()) / 2, (70 - bubble.y()) / 2);
        bubble.k0(1f, 1f, 1f, 0.7f);
        bubble.t0(0.5f);
        bubble.j(l6.b0_2.D(l6.b0_2.z(0.9f, 0.9f, .7f), l6.b0_2.v(new Runnable() {
            @Override
            public void run() {
                group.b0();
            }
        })));
        group.K0(bubble);
        return group;
    }

    /**
     * Keeps one child per tag: it creates the child when it is missing, swaps its region when it
     * exists, and removes it when add is false.
     */
    private void updateTaggedIcon(boolean add, String tag, String region) {
        k6.f_2 image = findChildByTag(tag);
        if (image == null) {
            if (add) {
                t5.r_2 resource = Assets.getGameAtlas().l(region);

                if (resource != null) {
                    image = new TextureImage(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F);
                    image.y0(tag);
                    K0(image);
                }
            }
        } else {
            if (!add) {
                image.b0();
            } else {
                t5.r_2 resource = Assets.getGameAtlas().l(region);

                if (resource != null) {
                    ((TextureImage) image).setRegion(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F);
                }
            }
        }
    }

    public void addShine(Cell cell) {
        // Gems of Type6 get no shine.
        if (Cell.isGemType(cell.getType())) {
            if(!cell.isType(Cell.TileType.Type6)) {
                // Frames are named after the type's string form plus "_shine", so each shining gem
                // type needs matching frames in the effect atlas.
                AnimatedEffect animation = new AnimatedEffect(Assets.getEffectAtlas().k(cell.getType().toString() + "_shine"), 0.085f, 1);
                animation.n0(animation.J() / 2, animation.y() / 2);
                animation.t0(0.7777778f);
                animation.q0((70 - animation.J()) / 2, (70 - animation.y()) / 2);
                K0(animation);
            }
        }
    }


    public void pulseIcon() {
        k6.f_2 image = findChildByTag("ICON_TAG");
        if (image != null) {
            // Forever alternates a 0.06 second squash to 1.12 wide with a 0.06 second stretch to
            // 1.12 tall, with a 0.05 second pause in between.
            image.j(l6.b0_2.g(
                    l6.b0_2.E(
                            l6.b0_2.z(1.12f, 1.00f, 0.06f),
                            l6.b0_2.e(0.05f),
                            l6.b0_2.z(1.00f, 1.12f, 0.06f)
                    )
            ));
        }
    }

    public k6.f_2 findChildByTag(String tag) {
        for (k6.f_2 a : X0()) {
            if (a.I() != null && a.I().equals(tag)) return a;
        }
        return null;
    }

    public void addBlockerCover() {
        // Expects an icon to be present; with no ICON_TAG child, reading its position throws.
        k6.f_2 icon = findChildByTag("ICON_TAG");
        o6.c_2<t5.l_2> animationFrames = Assets.getGameAtlas().k("blocker_u");
        // Frame 0 is removed before playback starts.
        animationFrames.n(0);
        AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.1f, 1);
        animation.q0(icon.K(), icon.M());
        animation.n0(0, 0);
        animation.t0(0.7777778f);
        K0(animation);
    }

    public void probeIcon() {
        k6.f_2 image = findChildByTag("ICON_TAG");
    }

    public void playFadeOut() {
        j(l6.b0_2.D(l6.b0_2.c(0, .15f), l6.b0_2.v(new Runnable() {
            @Override
            public void run() {
                b0();
            }
        })));
    }

    public void resetIconScale() {
        k6.f_2 image = findChildByTag("ICON_TAG");
        // Clears running actions first so the pulse cannot reapply a scale after the reset.
        if (image != null) {
            image.n();
            image.u0(1, 1);
        }
    }

    /**
     * Both views move to each other's spot, bulging on the way, and then move back, so this plays
     * a swap that did not succeed. Positions and z-indexes are captured before any action runs.
     */
    public void swapWith(final BlockerView card, w0_2 onFinish) {
        final float x1 = K();
        final float y1 = M();
        final float x2 = card.K();
        final float y2 = card.M();

        final int r1 = O();
        final int r2 = card.O();

        // Brings this view to the front for the first leg; its original z-order is put back when
        // the first leg ends.
        I0();
        j(l6.b0_2.F(l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(0.4f, 0.4f, .1f), l6.b0_2.w(-0.4f, -0.4f, .1f)), l6.b0_2.k(x2, y2, 0.2f)),
                l6.b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        D0(r1);
                    }
                }),
                l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(-0.4f, -0.4f, .1f), l6.b0_2.w(0.4f, 0.4f, .1f)), l6.b0_2.k(x1, y1, 0.2f)),
                onFinish));

        card.j(l6.b0_2.F(l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(-0.4f, -0.4f, .1f), l6.b0_2.w(0.4f, 0.4f, .1f)), l6.b0_2.k(x1, y1, 0.2f)),
                l6.b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // The other card comes to the front for the return leg.
                        card.I0();
                    }
                }),
                l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(0.4f, 0.4f, .1f), l6.b0_2.w(-0.4f, -0.4f, .1f)), l6.b0_2.k(x2, y2, 0.2f)),
                l6.b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // Final positions are written exactly so any float drift from the move
                        // actions is gone; r2 is restored here on this view, not on card.
                        D0(r2);
                        card.q0(x2, y2);
                        q0(x1, y1);
                    }
                })));
    }

    /**
     * Unlike swapWith, only this view reports completion through onFinish, and neither view moves
     * back.
     */
    public void moveTo(BlockerView card, w0_2 onFinish) {
        float x1 = K();
        float y1 = M();
        float x2 = card.K();
        float y2 = card.M();

        I0();
        j(l6.b0_2.D(l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(0.4f, 0.4f, .1f), l6.b0_2.w(-0.4f, -0.4f, .1f)),
                l6.b0_2.k(x2, y2, 0.2f)),
                onFinish));
        card.j(l6.b0_2.C(l6.b0_2.n(l6.b0_2.D(l6.b0_2.w(-0.4f, -0.4f, .1f), l6.b0_2.w(0.4f, 0.4f, .1f)),
                l6.b0_2.k(x1, y1,  0.2f))));
    }

    /**
     * Same layer order as the constructor, applied to an existing view.
     */
    public void refresh(Cell dataCell) {
        updateIcon(dataCell);
        if (dataCell.rowLevel > 0) {
            updateChain(dataCell);
        } else if (dataCell.value > 0) {
            updateSuperChain(dataCell);
        }
        if (dataCell.columnLevel > 0) {
            updateIce(dataCell);
        }
    }

    public void updateChain(Cell dataCell) {
        updateTaggedIcon(dataCell.rowLevel > 0, "CHAIN_TAG", "chain" + dataCell.rowLevel);
    }

    public void updateIce(Cell dataCell) {
        updateTaggedIcon(dataCell.columnLevel > 0, "ICE_TAG", "ice" + dataCell.columnLevel);
    }

    public void updateIcon(Cell dataCell) {
        k6.f_2 image = findChildByTag("ICON_TAG");
        // Icons of these types are kept instead of being rebuilt
        if (image != null && !dataCell.isType(Cell.TileType.FlipOn) && !dataCell.isType(Cell.TileType.Spider) && !dataCell.isType(Cell.TileType.Pyramid) && !dataCell.isType(Cell.TileType.BigPyramid)) {
            image.b0();
            image = null;
        }
        // Empty cells, holes and child cells get no icon; an existing kept icon stays as it is.
        if (!dataCell.isEmpty() && !dataCell.isType(Cell.TileType.Hole) && !dataCell.isChild()) {
            if (image == null) {
                t5.r_2 resource;
                if (dataCell.isType(Cell.TileType.ToxicBlockerSpecial)) {
                    final k6.j_2 group = new k6.j_2();
                    image = group;
                    image.y0("ICON_TAG");
                    K0(image);

                    o6.c_2<t5.l_2> animationFrames = Assets.getGameAtlas().k("blocker_special");

                    AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.4f);
                    animation.n0(animation.J() / 2, 0);
                    animation.t0(0.7777778f);
                    animation.q0((70 - animation.J()) / 2, 0);
                    // A random start time within 0.4 seconds keeps several special blockers from
                    // animating in step.
                    animation.setStateTime(h6.g_2.l(0, 0.400f));
                    group.K0(animation);

                } else if (dataCell.size > 0) {
                    if (dataCell.isType(Cell.TileType.Box)) {
                        image = addIconImage("Box", true);
                    } else if (dataCell.isType(Cell.TileType.BigLocker)) {
                        image = new LockerBoard();
                        image.y0("ICON_TAG");
                        K0(image);
                    } else if (dataCell.isType(Cell.TileType.Skeleton)) {
                        image = new SkeletonActor();
                        image.y0("ICON_TAG");
                        K0(image);
                    } else if (dataCell.isType(Cell.TileType.Pyramid)) {
                        image = new LionRow();
                        image.y0("ICON_TAG");
                        K0(image);
                    } else if (dataCell.isType(Cell.TileType.BigPyramid)) {
                        image = new PyramidBoard();
                        image.y0("ICON_TAG");
                        K0(image);
                    } else if (dataCell.isType(Cell.TileType.ColorLocker)) {
                        image = new ColorBlockerView(dataCell);
                        image.y0("ICON_TAG");
                        K0(image);
                    } else if (dataCell.isType(Cell.TileType.Boat)) {
                        image = new BoatCard(dataCell);
                        image.y0("ICON_TAG");
                        K0(image);
                    }else if (dataCell.isType(Cell.TileType.SLocker)) {
                        final k6.j_2 group = new k6.j_2();
                        image = group;
                        image.y0("ICON_TAG");
                        K0(image);

                        resource = Assets.getGameAtlas().l("sLocker_" + dataCell.bundleType);
                        TextureImage textureImage = new TextureImage(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F);
                        // This offset is tied to the art of the sLocker regions.
                        textureImage.q0(-8, -5);
                        group.K0(textureImage);
                    } else if (dataCell.isType(Cell.TileType.BigSLocker)) {
                        image = new AmuletBoard(dataCell);
                        image.y0("ICON_TAG");
                        K0(image);
                    } else
                        image = addIconImage("blocker" + dataCell.size, false);
                } else if (dataCell.isType(Cell.TileType.icon_special)) {
                    final k6.j_2 group = new k6.j_2();
                    image = group;
                    image.y0("ICON_TAG");
                    K0(image);

                    o6.c_2<t5.l_2> animationFrames = Assets.getGameAtlas().k("icon_special");
                    AnimatedEffect animation = new AnimatedEffect(animationFrames, 0.2f);
                    animation.n0(0, 0);
                    animation.t0(0.7777778f);
                    group.K0(animation);
                    AnimatedActor bg = new AnimatedActor("effects/icon_special_bg.xml", Assets.getParticleAtlas());
                    bg.q0(0, 0);
                    group.K0(bg);
                    bg.start();
                } else if (Cell.isGemType(dataCell.getType())) {
                    if (dataCell.doubled) {
                        image = new AnimatedIcon(dataCell);
                        image.y0("ICON_TAG");
                        K0(image);
                    } else {
                        if (dataCell.stackCount > 1) {
                            // Stacks of 4 or 5 show the boom art with a pulsing explosion; other
                            // stacks above 1 use MonsterAvatar.
                            if (dataCell.stackCount == 4 || dataCell.stackCount == 5) {
                                k6.j_2 group = new k6.j_2();
                                image = group;
                                image.y0("ICON_TAG");
                                K0(image);

                                group.K0(createItemEffect());

                                group.K0(new TextureImage(Assets.getGameAtlas().l(dataCell.getType().toString() + "_boom"), 70, 70));
                                AnimatedActor bg = new AnimatedActor("effects/point_boom.xml", Assets.getEffectAtlas());
                                // The bubble effect goes in at index 0 so it is drawn under the
                                // avatar.
                                bg.q0(56, 64);//explosion effects
                                group.K0(bg);
                                bg.start();
                                image.v0(70, 70);
                                image.o0(1);
                                image.j(l6.b0_2.g(
                                        l6.b0_2.D(
                                                l6.b0_2.z(.95f, 1.f, 1.2f),
                                                l6.b0_2.z(1, 1, 1.2f)
                                        )
                                ));
                            } else {
                                image = new MonsterAvatar(dataCell);
                                ((MonsterAvatar) image).M0(0, createItemEffect());
                                image.y0("ICON_TAG");
                                K0(image);
                            }
                        } else {
                            if (dataCell.cleared) {
                                k6.j_2 group = new k6.j_2();
                                image = group;
                                image.y0("ICON_TAG");
                                K0(image);
                                image.v0(70, 70);
                                image.o0(1);

                                group.K0(new TextureImage(Assets.getGameAtlas().l(dataCell.getType().toString()), 70, 70));

                                SpriteActor coin = FileUtils.loadSpriteActor("coin", Assets.getEffectAtlas());
                                coin.o0(1);
                                coin.t0(.8f);
                                coin.q0(20, 23);
                                group.K0(coin);

                            } else {
                                image = new TextureImage(Assets.getGameAtlas().l(dataCell.getType().toString()), 70, 70);
                                image.y0("ICON_TAG");
                                K0(image);
                            }
                        }
                    }
                } else if (dataCell.isType(Cell.TileType.Power)) {
                    image = addIconImage("power", true);
                    AnimatedActor bg = new AnimatedActor("effects/special_bg.xml", Assets.getParticleAtlas());
                    // The glow goes in at index 0 so it is drawn behind every other layer.
                    M0(0, bg);
                    bg.start();
                } else if (dataCell.isType(Cell.TileType.Power2)) {
                    image = addIconImage("power2", true);
                    AnimatedActor bg = new AnimatedActor("effects/special_bg.xml", Assets.getParticleAtlas());
                    M0(0, bg);
                    bg.start();
                } else if (dataCell.isType(Cell.TileType.Bullet)) {
                    image = addIconImage("bullet", true);
                } else if (dataCell.isType(Cell.TileType.Golden)) {
                    image = addIconImage("golden", true);
                } else if (dataCell.isType(Cell.TileType.Torch)) {
                    image = addIconImage("Torch_off", true);
                } else if (dataCell.isType(Cell.TileType.TorchOn)) {
                    image = addIconImage("Torch_on", true);
                    AnimatedActor fire = new AnimatedActor("effects/torch_fire.xml", Assets.getUiAtlas());
                    fire.q0(35, 20);
                    K0(fire);
                    fire.start();
                } else if (dataCell.isType(Cell.TileType.LockerU)) {
                    image = addIconImage("blocker_u", true);
                } else if (dataCell.isType(Cell.TileType.FlipOn)) {
                    image = new FlipMummy(dataCell);
                    image.y0("ICON_TAG");
                    K0(image);
                } else if (dataCell.isType(Cell.TileType.Spider)) {
                    image = new SpiderCard(dataCell);
                    image.y0("ICON_TAG");
                    K0(image);
                }

                // Power, Power2 and doubled icons stay touchable; every other icon is set
                // untouchable.
                if (image != null && !dataCell.isType(Cell.TileType.Power) && !dataCell.isType(Cell.TileType.Power2) && !dataCell.doubled) {
                    image.H0();
                }
            } else {
                // These kept icons are updated in place; the casts need the icon to be the class
                // built for that type.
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

    public void updateSuperChain(Cell cell) {
        k6.f_2 chain = findChildByTag("SUPER_CHAIN_TAG");
        if (chain == null) {
            chain = new SuperChainView(cell);
            chain.y0("SUPER_CHAIN_TAG");
            K0(chain);
        } else {
            ((SuperChainView) chain).setCount(cell.value);
            // The count is shown first, and then the view is removed once it reaches zero or
            // below.
            if (cell.value <= 0)
                chain.b0();
        }
    }

}
