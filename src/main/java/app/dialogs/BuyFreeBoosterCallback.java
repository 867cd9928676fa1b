package app.dialogs;

import app.game.GameView;

class BuyFreeBoosterCallback implements GameView.ConfirmListener {
    final BuyFreeBoosterClick click;

    BuyFreeBoosterCallback(BuyFreeBoosterClick click) {
        this.click = click;
    }

    @Override
    public void onDeclined() {
    }

    /**
     * The grant happens in onAccepted; videoButton is used unchecked because this
     * follows a click on it.
     */
    @Override
    public void onAccepted() {
        if (click.outer.clickHandler != null)
            click.outer.clickHandler.onEvent(click.outer.createRewardIcon(click.outer.videoButton));
        click.outer.videoButton.remove();
        // The flag is set before applyPurchase so the save there persists it.
        click.outer.playerData.putBoolean("one_booster_free", true);
        click.outer.applyPurchase(1, 0, click.boosterKey);
    }
}
