/*
 * Runs when the free booster row's video button is clicked: logs an analytics event, then asks
 * GameCore to show a rewarded video with a BuyFreeBoosterCallback that reaches the dialog and key
 * through this object.
 */
package app.dialogs;

import com.badlogic.gdx.Gdx;

import com.cyrira.ru.jewelsancienttemple.GameCore;

class BuyFreeBoosterClick implements Runnable {
    final BoosterScreen outer;
    final String boosterKey;

    BuyFreeBoosterClick(BoosterScreen outer, String boosterKey) {
        this.outer = outer;
        this.boosterKey = boosterKey;
    }

    @Override
    public void run() {
        ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "buy_one_free_booster");
        ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new BuyFreeBoosterCallback(this));
    }
}
