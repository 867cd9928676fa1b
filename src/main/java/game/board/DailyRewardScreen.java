/*
 * Builds the daily-reward wheel overlay as a scene2d group and runs its spin-and-reward flow.
 * After buildLayout lays out the wheel, buttons and coin counter, a click on the spin button or
 * centre circle runs the shared spin action. That action charges 70 coins for every spin after the
 * first and calls spin, which picks a weighted sector and turns the wheel. On landing, showResult
 * credits the reward to the player's preferences. After the first landing a back button and an
 * optional rewarded-video button appear. Each exit calls remove, which unloads the wheel atlas,
 * then switches to the level scene.
 */
package game.board;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import app.dialogs.MessageDialog;
import app.game.GameSettings;
import app.game.GameView.ConfirmListener;
import game.scene.Assets;
import game.scene.FileUtils;

public class DailyRewardScreen extends Group {
    Image bonusImage;
    Image arrowImage;
    String rewardType;
    int rewardAmount;
    TextureAtlas atlas;
    ImageButton spinButton,centerButton;
    TexturedSprite blurBackground;
    ImageButton handPointer;
    TextureImage rewardIcon;
    Group resultGroup;
    ImageButton backButton;
    ImageButton closeButton;
    ImageButton playButton,doubleButton;
    TextureImage titleImage;
    float wheelTopY = 0;
    /**
     * Stays true until the first spin starts. From then on each spin goes through the 70-coin
     * charge in makeSpinAction.
     */
    boolean canSpin = true;
    /**
     * adWatched is set as soon as the double button is clicked, and canShowReward is cleared once
     * a video reward is paid. Either one stops showRewardBubble from running.
     */
    boolean ready=true,adWatched=false,canShowReward=true;
    MessageDialog messageDialog;
    CoinCounter coinCounter;
    TextLabel titleLabel;

    /**
     * Offers to pay the last reward a second time for a rewarded video. It reveals the play
     * button, puts the reward icon on the double button and adds that button to the screen. It is
     * only called from the first landing, so it runs at most once.
     */
    private void showRewardBubble(){
        if(!canShowReward||adWatched) return;
            playButton.setVisible(true);

        String rewardName, iconName;
        // The amount is copied here so the video callback pays what was won on this spin, even if
        // a later spin changes rewardAmount.
        int bubbleAmount = rewardAmount;
        if (rewardType.equals("Boom")) {
            rewardName = "Boom";
            iconName = "bomb";
        } else if (rewardType.equals("ThunderV")) {
            rewardName = "ThunderV";
            iconName = "thunderv";
        } else if (rewardType.equals("ThunderH")) {
            rewardName = "Thunder";
            iconName = "thunder";
        } else if (rewardType.equals("Hammer")) {
            rewardName = "Hammer";
            iconName = "collect_fruit";
        } else if (rewardType.equals("Color")) {
            rewardName = "Color";
            iconName = "harvest";
        } else {
            rewardName = "Coin";
            iconName = "coin";
        }

        Group sub = new Group();
        TextureRegion region = Assets.getDialogScreenPak().findRegion(iconName);
        TextureImage rewardIcon = new TextureImage(region);
        // The coin icon is placed a little higher and drawn larger than the booster icons on the
        // button.
        if (iconName.equals("coin")) {
            rewardIcon.setPosition(105, 19);
            rewardIcon.setScale(.85f);
        } else {
            rewardIcon.setPosition(100, 12);
            rewardIcon.setScale(.75f);
        }
        rewardIcon.setZIndex(12);
        sub.addActor(rewardIcon);
        doubleButton.addActor(sub);
        doubleButton.setClickAction(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // This is set before the video result is known, so a declined video still
                        // keeps the bubble from being offered again.
                        adWatched = true;
                        ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "spin");
                        ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new ConfirmListener() {
                            @Override
                            public void onDeclined() {

                            }

                            @Override
                            public void onAccepted() {
                                // On acceptance the reward key is increased a second time and
                                // saved. The button is removed so it cannot pay twice.
                                canShowReward=false;
                                doubleButton.remove();
                                int rewardTotal = playerData.getInt(rewardName);
                                playerData.putInt(rewardName, rewardTotal + bubbleAmount);
                                playerData.save();
                                coinCounter.setCount(playerData.getCoin());

                                // The two-second delay leaves the updated counter on screen before
                                // the overlay closes and the level scene opens.
                                addAction(
                                        Actions.sequence(
                                                Actions.delay(2),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        remove();
                                                        ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
                                                    }
                                                })
                                        )
                                );
                            }
                        });
                    }
                })
        );
        addActor(doubleButton);
    }

    /**
     * Shows the outcome of the latest spin and credits it. The reward type is mapped to a
     * preference key and an icon name: any type not listed, including "Coin", falls to the coin
     * key. The amount is added to that key and saved, then GameCore is told which key changed and
     * the counter is refreshed from getCoin().
     */
    private void showResult() {
        // Each paid spin calls this again, so the previous result row is dropped first; otherwise
        // labels and icons would stack.
        if (resultGroup != null) {
            resultGroup.remove();
            resultGroup = null;
        }

        resultGroup = new Group();
        // The row sits 20 units below the title label, which spin hides just before calling this
        // method.
        resultGroup.setY(titleLabel.getY() - 20);
        addActor(resultGroup);

        String iconName;
        String rewardName;
        TextLabel resultLabel = new TextLabel(LanguageManager.getInstance().getString("you_got") +
                " +" + rewardAmount, "fntTitle");
        resultLabel.setAlignment(Align.left);
        resultLabel.setWidth(240);
        resultLabel.setPosition(titleLabel.getX(), 22);
        resultLabel.setFontScale(0.6f);
        resultGroup.addActor(resultLabel);

        if (rewardType.equals("Boom")) {
            rewardName = "Boom";
            iconName = "bomb";
        } else if (rewardType.equals("Hammer")) {
            rewardName = "Hammer";
            iconName = "collect_fruit";
        } else if (rewardType.equals("ThunderH")) {
            rewardName = "Thunder";
            iconName = "thunder";
        } else if (rewardType.equals("Color")) {
            rewardName = "Color";
            iconName = "harvest";
        } else {
            rewardName = "Coin";
            iconName = "coin";
        }

        int rewardTotal = playerData.getInt(rewardName);
        playerData.putInt(rewardName, rewardTotal + rewardAmount);

        playerData.save();

        ((GameCore) Gdx.app.getApplicationListener()).onBoosterSaved(rewardName);
        coinCounter.setCount(playerData.getCoin());

        TextureRegion region = Assets.getDialogScreenPak().findRegion(iconName);
        TextureImage rewardIcon = new TextureImage(region);
        rewardIcon.setOrigin(rewardIcon.getWidth() / 2f, rewardIcon.getHeight() / 2f);
        // The icon is placed 250 units from the label's x, just past the label's 240-unit width.
        rewardIcon.setX(resultLabel.getX() + 250);
        if (iconName.equals("coin")) {
            rewardIcon.setY(30);
        } else {
            rewardIcon.setY(20);
        }
        resultGroup.addActor(rewardIcon);
        handPointer.setVisible(false);
    }

    /**
     * Builds the one click action shared by the spin button and the centre circle.
     */
    private RunnableAction makeSpinAction(final boolean adReward) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                // Any open message dialog is closed first, so it never stays over a spinning
                // wheel.
                if (messageDialog != null) {
                    messageDialog.remove();
                    messageDialog = null;
                }
                spinButton.setVisible(false);
                // Only spins after the first cost coins. With fewer than 70 coins the action
                // returns here, so nothing is charged and the wheel does not turn.
                if (!canSpin) {
                    if (playerData.getCoin() < 70) {
                        if (messageDialog != null) {
                            messageDialog.remove();
                            messageDialog = null;
                        }
                        return;
                    }
                    playerData.addCoin(-70);
                    playerData.save();
                    ((GameCore) Gdx.app.getApplicationListener()).onSettingsSaved();
                    TextLabel priceLabel = new TextLabel("-70 " + LanguageManager.getInstance().getString("coins"), "dialog_text");
                    priceLabel.setScale(0.8f);
                    priceLabel.setPosition(spinButton.getX() + 15, spinButton.getY());
                    // The "-70" label fades out by itself, giving feedback next to the button for
                    // the coins just taken.
                    FileUtils.fadeOutAndClose(priceLabel, 0.7f, 100);
                    addActor(priceLabel);
                    coinCounter.setCount(playerData.getCoin());
                }
                handPointer.setVisible(false);
                // Both triggers are made untouchable while the wheel turns, so a second click
                // cannot start another spin. The landing callback in spin makes the centre circle
                // touchable again.
                centerButton.setTouchable(Touchable.disabled);
                spinButton.setTouchable(Touchable.disabled);
                bonusImage.setRotation(0);
                spin();
                if (rewardIcon != null) rewardIcon.setVisible(false);
                if (canSpin) {
                    spinButton.setVisible(false);
                }
                canSpin = false;
            }
        });
    }

    /**
     * Picks a reward and animates the wheel onto it. A name is drawn from a 13-entry weighted list
     * and mapped to the first of the eight wheel sectors with that name. The wheel then turns
     * several full laps plus the offset of that sector. The result is stored in rewardType and
     * rewardAmount before the animation starts, and the landing callback uses those values.
     */
    private void spin() {
        bonusImage.setRotation(0);
        soundManager.playSound(SoundManager.SoundEffect.DailyReward);
        // Repeated names weight the draw. "30" and "20" each appear three times and "Hammer"
        // twice, so for example "30" comes up with chance 3/13 and "Boom" with 1/13.
        String rewards[] = new String[]{"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
        // MathUtils.random(int, int) includes both ends, so every index from 0 to 12 can be drawn.
        int target = MathUtils.random(0, 12);
        String sectors[] = new String[]{"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom"};

        // The pick comes from the weighted list and is mapped to the first matching sector of the wheel
        for (int i = 0; i < 8; i++) {
            if (sectors[i].equals(rewards[target])) {
                target = i;
                break;
            }
        }

        int laps = MathUtils.random(4, 8);
        float wedgeAngle = 360f / 8;
        // The extra 5 degrees at each end keep the stop point away from the wedge borders. For
        // example, sector 4 ("30") with a random offset of 20 gives 4 × 45 + 20 = 200 degrees.
        // With 5 laps the total is 5 × 360 + 200 = 2000.
        float targetAngle = target * wedgeAngle + MathUtils.random(5f, wedgeAngle - 5);
        float totalAngle = laps * 360 + targetAngle;
        rewardType = sectors[target];
        // Booster sectors always pay 1. Coin sectors pay their own number: "40" becomes rewardType
        // "Coin" with rewardAmount 40.
        rewardAmount = 1;

        if (rewardType.equals("10") || rewardType.equals("20") || rewardType.equals("30") || rewardType.equals("40")) {
            rewardAmount = Integer.parseInt(rewardType);
            rewardType = "Coin";
        }

        // The negative angle turns the wheel clockwise, because scene2d rotation grows
        // counterclockwise. pow2Out makes the three-second turn slow down toward its stop, and a
        // half-second pause follows before the result appears.
        bonusImage.addAction(
                Actions.sequence(
                        Actions.rotateBy(-totalAngle, 3, Interpolation.pow2Out),
                        Actions.delay(.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                soundManager.playSound(SoundManager.SoundEffect.GetCoin);
                                // The back button only exists after the first landing. This block
                                // therefore runs once: it swaps the spin button for the back
                                // button and offers the video bonus.
                                if (backButton == null) {
                                    TextureRegion region = new TextureRegion(Assets.getDialogScreenPak().findRegion("btn_back"));
                                    region.flip(true, false);
                                    backButton = new ImageButton(region);
                                    backButton.setPosition(getWidth() - backButton.getWidth() - 10,
                                            spinButton.getY() + (spinButton.getHeight() - backButton.getHeight()) / 2f);
                                    addActor(backButton);

                                    backButton.setClickAction(
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    remove();
                                                    ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
                                                }
                                            })
                                    );
                                    spinButton.remove();
                                    if(!adWatched) {
                                        showRewardBubble();
                                    }
                                }
                                titleLabel.setVisible(false);
                                showResult();
                                // the centre circle takes the next (paid) spin
                                centerButton.setTouchable(Touchable.enabled);
                            }
                        })
                )
        );
    }

    /**
     * Read from GameCore in the constructor. Every reward and coin change is written here and
     * saved at once.
     */
    final GameSettings playerData;

    private final SoundManager soundManager;

    /**
     * The screen must be built while the running application listener is a GameCore, because
     * preferences and sound come from it.
     */
    public DailyRewardScreen() {
        playerData = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
           soundManager = ((GameCore) Gdx.app.getApplicationListener()).getSoundManager();
    }

    /**
     * Unloads the wheel atlas that buildLayout loaded, but only if it is still loaded, so calling
     * remove again does not unload twice.
     */
    @Override
    public boolean remove() {
        if(((GameCore) Gdx.app.getApplicationListener()).getAssetManager().isLoaded("lucky.pak")) {
        ((GameCore) Gdx.app.getApplicationListener()).getAssetManager().unload("lucky.pak");
        }
        return super.remove();
    }



    /**
     * Must be called after this group has been added to a stage, because several positions are
     * centred on getStage().getWidth(). It also loads "lucky.pak", which remove later unloads.
     */
    public void buildLayout() {

        //  Background
        blurBackground = new TexturedSprite(Assets.getDialogScreenPak().findRegion("blur"));
        blurBackground.setPosition(0, 0);
        blurBackground.setSize(800, 1344);
        addActor(blurBackground);


 atlas=   Assets.loadPak("lucky.pak");
        soundManager.playMusic(SoundManager.BackgroundType.Menu, true);

        Image onCircle = new Image(atlas.findRegion("on_circle"));
        // The wheel frame is centred horizontally with its bottom edge 200 units from the bottom.
        // The rest of the layout is placed relative to it.
        onCircle.setPosition((getStage().getWidth() - onCircle.getWidth()) / 2, 200);
        onCircle.setOrigin(onCircle.getWidth() / 2, onCircle.getHeight() / 2);


        addActor(onCircle);


        // The title is placed 20 units above the top of the wheel frame.
        float titleY = onCircle.getY()+onCircle.getHeight()+20;



        bonusImage = new Image(atlas.findRegion("bonus"));
        bonusImage.setPosition(onCircle.getX() + (onCircle.getWidth() - bonusImage.getWidth()) / 2f - 2,
                onCircle.getY() + (onCircle.getHeight() - bonusImage.getHeight()) / 2f + 1);
       // A centred origin makes the rotation in spin turn the wheel about its middle rather than
       // its corner.
       bonusImage.setOrigin(bonusImage.getWidth() / 2f, bonusImage.getHeight() / 2f);

        addActor(bonusImage);

        // Center circle
        centerButton = new ImageButton(atlas.findRegion("center_circle"));
        centerButton.setPosition(bonusImage.getX() + (bonusImage.getWidth() - centerButton.getWidth()) / 2f, bonusImage.getY() + (bonusImage.getHeight() - centerButton.getHeight()) / 2f);
        addActor(centerButton);

        // Buy button
        spinButton = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_buy"));
        spinButton.addScaledTitle(LanguageManager.getInstance().getString("btn_spin"), "button", 9, 0);

        // The spin button is centred under the wheel with a 50-unit gap.
        spinButton.setPosition(bonusImage.getX() + (bonusImage.getWidth() - spinButton.getWidth()) / 2f, bonusImage.getY()-spinButton.getHeight()-50);
        addActor(spinButton);


        titleImage = new TextureImage(Assets.getDialogScreenPak().findRegion("dlg_title"));
        titleImage.setPosition((getStage().getWidth() - titleImage.getWidth()) / 2, titleY);
        addActor(titleImage);


        titleLabel = new TextLabel(LanguageManager.getInstance().getString("daily_reward"), "fntTitle");


        titleLabel.setWidth(titleImage.getWidth()-30);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(titleImage.getX()+15,
                                titleImage.getY()+20);
        titleLabel.setFontScale(0.6f);
        addActor(titleLabel);

        // Hand pointer
                  handPointer = new ImageButton(atlas.findRegion("hand"));
        // The pulsing hand sits near the spin button's centre and lets touches pass through. It is
        // hidden once a spin starts or a result is shown.
        handPointer.setPosition(spinButton.getX() + spinButton.getWidth() / 2f - 5, spinButton.getY() + spinButton.getHeight() / 2f - handPointer.getHeight() - 10);
        handPointer.setTouchable(Touchable.disabled);
        addActor(handPointer);
        handPointer.pulse();


        arrowImage = new Image(atlas.findRegion("arrow"));
        arrowImage.setPosition((getStage().getWidth() - arrowImage.getWidth()) / 2, onCircle.getY() + onCircle.getHeight() - arrowImage.getHeight() - 3);
        addActor(arrowImage);


        wheelTopY = onCircle.getY();

        // The same action instance serves both triggers, so the first spin is free whichever one
        // is clicked.
        RunnableAction clickAction = makeSpinAction(false);

        // Buy button
        spinButton.setClickAction(clickAction);
        centerButton.setClickAction(clickAction);

        coinCounter = new CoinCounter();

        // This puts the counter's top edge 77 units above the top of the title image.
        coinCounter.setPosition(10,titleImage.getY()+titleImage.getHeight()+77-coinCounter.getHeight());
        addActor(coinCounter);


        TextureRegion back = new TextureRegion(Assets.getDialogScreenPak().findRegion("btn_back"));
        back.flip(true,false);
        closeButton = new ImageButton(back);
        closeButton.setPosition(getStage().getWidth()-closeButton.getWidth()-10,
                coinCounter.getY());
        addActor(closeButton);
        closeButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
            }
        }));


        playButton=new ImageButton(atlas.findRegion("btn_play"));


        // Two equal-width buttons share three equal gaps. For example, a stage 720 wide with
        // 200-wide buttons gives spacing 106.67, the double button at 106.67 and the play button
        // at 413.33.
        float spacing=(getStage().getWidth()-playButton.getWidth()*2)/3;
        playButton.setPosition(spacing*2+playButton.getWidth(),bonusImage.getY()-playButton.getHeight()-50);
        addActor(playButton);
        playButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
            }
        }));
        // The play button stays hidden until showRewardBubble reveals it after the first spin.
        playButton.setVisible(false);

        // The double button is only positioned here. It is added to the screen, and given its icon
        // and click action, in showRewardBubble.
        doubleButton=new ImageButton(atlas.findRegion("btn_x2"));
        doubleButton.setPosition(spacing,playButton.getY());

        ArrayList<SoundManager.SoundEffect>list=new ArrayList<>();
        list.add(SoundManager.SoundEffect.DailyReward);
        soundManager.loadSounds(list);

    }
}
