/*
 * Builds the in-game pause menu. It stacks shop, home, replay and continue buttons 122 units apart
 * and adds sound and music toggles beside them. A promo panel appears once the launch count is at
 * least 3, and a random promo banner is added 0.2 s after the content is built. Home, replay and
 * continue each slide the content out before acting. Tapping the blurred backdrop pops the screen,
 * and onExit resumes the game.
 */
package app.dialogs;

import java.util.ArrayList;

import app.audio.SceneSwitcher;
import app.game.GameView;
import app.game.LevelManager;
import app.play.PlayScreen;
import game.scene.Assets;
import game.scene.FileUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.MusicButton;
import game.board.PromoPanel;
import game.board.SoundToggleButton;
import game.board.TextureImage;

public class PauseDialog extends BaseDialog {

    private ArrayList<String> backgroundNames;
    private ArrayList<String> backgroundKeys;
    private LevelManager level;
    private PlayScreen playScreen;
    /**
     * Read from the "launch_count" preference each time the content is built.
     */
    private int sessionCount = 0;

    public PauseDialog(PlayScreen screen) {
        super();
        playScreen = screen;

        loadBackgrounds();
    }

    /**
     * Appends the game name and banner key together when checkGameInstalled invokes the callback,
     * so the two lists stay the same length and aligned by index.
     */
    private void addBackground(final String bg, final String gamename) {
        ((GameCore) Gdx.app.getApplicationListener()).checkGameInstalled(gamename, new GameView.Callback() {
            @Override
            public void run() {
                backgroundNames.add(gamename);
                backgroundKeys.add(bg);

            }
        });
    }

    private void loadBackgrounds() {
        backgroundNames = new ArrayList<>(3);
        backgroundKeys = new ArrayList<>(3);

        addBackground("backgrounds/pr_com.cyrira.jewelsancient2.jpg", "com.cyrira.jewelsancient2");
        addBackground("backgrounds/pr_com.cyrira.fruitblock.jpg", "com.cyrira.fruitblock");
        addBackground("backgrounds/pr_com.cyrira.fruitwonderland.jpg", "com.cyrira.fruitwonderland");

        addBackground("backgrounds/pr_com.cyrira.jewelsblock.jpg", "com.cyrira.jewelsblock");
        addBackground("backgrounds/pr_com.cyrira.witchforest.jpg", "com.cyrira.witchforest");

    }

    @Override
    protected void buildContent() {
        super.buildContent();

        this.level = playScreen.getLevelData();
        sessionCount = playerData.getInt("launch_count");
        // Used to build the per-mode fail counter key when the level is replayed.
        final int modeIndex = LevelManager.GameMode.toIndex(level.mode);

        final ImageButton btn_shop = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_green"));
        btn_shop.setOrigin(1);
        TextureImage btn_shop_label = new TextureImage(Assets.getDialogScreenPak().findRegion("txt_shop"));
        btn_shop_label.setPosition((btn_shop.getWidth() - btn_shop_label.getWidth()) / 2, 31);
        btn_shop.addActor(btn_shop_label);
        // Anchors the button column. The other buttons stack upward from here at y 372, 494 and
        // 616.
        btn_shop.setPosition(196, 250);
        contentLayer.addActor(btn_shop);
        btn_shop.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The shop opens as a child of this dialog, on top of the pause menu.
                ShopDialog dlg = new ShopDialog(playScreen);
                addActor(dlg);
            }
        }));

        ImageButton btn_home = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg"));
        btn_home.setOrigin(1);

        TextureImage btn_home_label = new TextureImage(Assets.getDialogScreenPak().findRegion("txt_home"));
        // Every button label is centred against btn_shop's width, not its own button's width.
        btn_home_label.setPosition((btn_shop.getWidth() - btn_home_label.getWidth()) / 2, 31);
        btn_home.addActor(btn_home_label);
        btn_home.setPosition(btn_shop.getX(), btn_shop.getY() + 122);
        contentLayer.addActor(btn_home);

        btn_home.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // After the slide-out, dismisses the pause menu and switches to the LEVEL scene.
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
                    }
                }));
            }
        }));

        ImageButton btn_restart = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg"));
        btn_restart.setOrigin(1);
        TextureImage btn_restart_label = new TextureImage(Assets.getDialogScreenPak().findRegion("txt_replay"));
        btn_restart_label.setPosition((btn_shop.getWidth() - btn_restart_label.getWidth()) / 2, 31);
        btn_restart.addActor(btn_restart_label);
        btn_restart.setPosition(btn_home.getX(), btn_home.getY() + 122);
        contentLayer.addActor(btn_restart);
        btn_restart.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Starts the slide-out and immediately calls showNormalWall, without waiting for
                // the animation. When the slide-out ends, the level restarts.
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        //save fails number
                        if (level.turnsPlayed > 10) {
                            int count = playerData.getIntOr(modeIndex + "_Fail" + level.level, 0);
                            count++;
                            playerData.putInt(modeIndex + "_Fail" + level.level, count);
                            playerData.save();
                        }

                        dismiss();
                        playScreen.startLevel();
                    }
                }));
                ((GameCore) Gdx.app.getApplicationListener()).showNormalWall();
            }
        }));

        final ImageButton btn_continue = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_green"));
        btn_continue.setOrigin(1);

        TextureImage btn_continue_label = new TextureImage(Assets.getDialogScreenPak().findRegion("txt_continue"));
        btn_continue_label.setPosition((btn_shop.getWidth() - btn_continue_label.getWidth()) / 2, 31);
        btn_continue.addActor(btn_continue_label);
        btn_continue.setPosition(btn_shop.getX(), btn_restart.getY() + 122);

        contentLayer.addActor(btn_continue);
        btn_continue.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Continue dismisses the menu and resumes the game after the slide-out.
                        dismiss();
                        playScreen.resumeGame();
                    }
                }));
            }
        }));

        if (playerData.getInt("launch_count") >= 3) {
            PromoPanel panel = new PromoPanel("com.cyrira.jewelsatlantic");
            // Right-aligns the panel 20 units from the 640 edge, near the top of the continue
            // button.
            panel.setPosition(640 - panel.getWidth() - 20, btn_continue.getY() + btn_continue.getHeight() - 10 );
            contentLayer.addActor(panel);
        }

        SoundToggleButton button_sound = new SoundToggleButton(Assets.getDialogScreenPak().findRegion("btn_sound"),Assets.getDialogScreenPak().findRegion("btn_sound_off"));
        button_sound.setPosition(20, btn_shop.getY());
        contentLayer.addActor(button_sound);

        MusicButton button_music = new MusicButton(Assets.getDialogScreenPak().findRegion("btn_music"), Assets.getDialogScreenPak().findRegion("btn_music_off"));
        button_music.setPosition(20, btn_shop.getY() + 122);
        contentLayer.addActor(button_music);

        // Deferred by 0.2 s. It draws random names from a copy of PromoPanel's game list, so
        // removals never change the shared list. A name is dropped when no
        // "backgrounds/pr_<name>.jpg" file exists, and a name drawn inside the loop is also
        // dropped when its preference flag is true. If the copy empties, no banner is added.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {

                // pick a random promoted game that has a banner image
                if (PromoPanel.getGameList().size() > 0) {
                    int item = MathUtils.random(0, PromoPanel.getGameList().size() -1);
                    ArrayList<String> gameList = new ArrayList<>(PromoPanel.getGameList());
                    while (!FileUtils.fileExists("backgrounds/pr_" + gameList.get(item) + ".jpg")) {
                        gameList.remove(item);

                        if (gameList.size() == 0) {
                            return;
                        }

                        item = MathUtils.random(0, gameList.size() -1);

                        // skip games already stored in preferences
                        if (playerData.getBoolean(gameList.get(item))) {
                            gameList.remove(item);
                            if (gameList.size() == 0) {
                                return;
                            }

                            item = MathUtils.random(0, gameList.size() -1);
                        }
                    }
                    final String gamename = gameList.get(item);
                    // The banner is shown at 550x210, centred in 640, with its top edge 30 units
                    // below the shop button's y of 250.
                    ImageButton promoImage = new ImageButton(Assets.loadBackground("backgrounds/pr_" + gameList.get(item) + ".jpg"), 550, 210);
                    promoImage.setPosition((640 - promoImage.getWidth()) / 2, 250 - promoImage.getHeight() - 30);
                    promoImage.setClickAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ((GameCore) Gdx.app.getApplicationListener()).openMarketPage(gamename);
                        }
                    }));
                    contentLayer.addActor(promoImage);
                }
            }})));

        // Tapping anywhere on the backdrop closes the pause menu through popScreen.
        blurLayer.setTouchable(Touchable.enabled);
        blurLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popScreen();
            }
        });

        onUpdate(btn_continue.getY() + btn_continue.getHeight() + 30, 1);
    }

    @Override
    protected void onExit() {
        // Resumes the game when the dialog exits, as long as a play screen was given.
        if (playScreen != null) {
            playScreen.resumeGame();
        }
    }

    @Override
    protected void initOverlay() {
        ((GameCore) Gdx.app.getApplicationListener()).showBanner();
    }
}
