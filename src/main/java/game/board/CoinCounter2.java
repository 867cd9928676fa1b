package game.board;

import app.assets.Assets;
import app.audio.FontManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;

/**
 * Coin total display with a background, a coin icon and a count label to its right; the start
 * value is read from preferences.
 */
public class CoinCounter2 extends k6.j_2 {
    private TextLabel countLabel;
    private int coins = 0;

    public CoinCounter2() {
        super();

        buildLayout();
    }

    public void buildLayout() {
        TextureImage coinBack = new TextureImage(Assets.getCommonAtlas().l("coin_bg2"));
        coinBack.o0(1);
        coinBack.q0(3, 1);
        coinBack.x0(k6.r_2.disabled);
        K0(coinBack);

        v0(coinBack.J(), coinBack.y());

        TextureImage coin = new TextureImage(Assets.getCommonAtlas().l("coin"));
        coin.o0(1);
        coin.x0(k6.r_2.disabled);
        coin.q0(0, 1);
        K0(coin);

        GameCore core = (GameCore) j5.i_2.a.o();
        coins = core.getPreferences().getCoin();

        countLabel = new TextLabel("" + coins, "button");
        countLabel.x0(k6.r_2.disabled);
        countLabel.setScale(0.7f);

        // When the font is not cached, the label is shifted up 4 units, presumably to align its
        // baseline.
        float offset = FontManager.getInstance().isCached() ? 0 : 4;
        countLabel.q0(coin.K() + coin.J() + 7, offset);
        K0(countLabel);
    }

    /**
     * Only the label changes; the stored total is not written back to preferences.
     */
    public void setCount(int count) {
        coins = count;
        countLabel.T0("" + count);
    }
}
