/*
 * Shows a coin icon over a coin background, with the coin total as a scaled-down label to the
 * right of the coin. The constructor builds the layout once, reading the starting total from the
 * GameCore preferences; setCount later replaces the number and the label text without saving it
 * anywhere.
 */
package game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import game.scene.Assets;
import app.audio.FontManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;

public class CoinCounter extends Group {
    private TextLabel countLabel;
    private int coins = 0;

    public CoinCounter() {
        super();

        buildLayout();
    }

    public void buildLayout() {
        TextureImage coinBack = new TextureImage(Assets.getDialogScreenPak().findRegion("coin_bg2"));
        coinBack.setOrigin(1);
        coinBack.setPosition(3, 1);
        coinBack.setTouchable(Touchable.disabled);
        addActor(coinBack);

        // The group size comes only from the background, so the label can reach past the group's
        // bounds.
        setSize(coinBack.getWidth(), coinBack.getHeight());

        TextureImage coin = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"));
        coin.setOrigin(1);
        coin.setTouchable(Touchable.disabled);
        coin.setPosition(0, 1);
        addActor(coin);

        // The cast needs the running application listener to be a GameCore.
        GameCore core = (GameCore) Gdx.app.getApplicationListener();
        coins = core.getPreferences().getCoin();

        countLabel = new TextLabel("" + coins, "button");
        countLabel.setTouchable(Touchable.disabled);
        countLabel.setScale(0.7f);

        // The label is raised by 4 when the font manager reports no cache, and by 0 when it does.
        float offset = FontManager.getInstance().isCached() ? 0 : 4;
        countLabel.setPosition(coin.getX() + coin.getWidth() + 7, offset);
        addActor(countLabel);
    }

    public void setCount(int count) {
        coins = count;
        countLabel.setText("" + count);
    }
}
