/*
 * A label that gets its font from the font manager, using the cached font for numeric text and a
 * per-text font otherwise, and swaps the style in setText as the text changes.
 */
package game.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.audio.FontManager;

/**
 * A label whose font is picked by whether its text looks numeric; fontPath keeps the font it was
 * made with.
 */
public class TextLabel extends Label {
    private String fontPath = "";
    private boolean numeric = false;
    private boolean emptyOnCreate = false;
    public TextLabel(String content, String fontPath) {
        // The pattern accepts an optional sign and digits, such as 42 or -7; white is the base
        // colour.
        super(content, new Label.LabelStyle(FontManager.getInstance().getCachedFont(fontPath, content, content.matches("^[-+]?\\d+(\\.\\d+\\s)?$")), new Color(1,1,1,1)));
        setOrigin(1);

        this.fontPath = fontPath;
        numeric = content.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (content.equals(""))
            emptyOnCreate = true;
    }

    @Override
    public void setText(CharSequence newText) {

        //Reassign cache font
        if (emptyOnCreate) {
            // numeric is settled only on the first setText after an empty start; later texts keep
            // that decision.
            numeric = newText.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric && !fontPath.equals("")) {
                setStyle(new Label.LabelStyle(FontManager.getInstance().getCachedFont(fontPath, newText.toString(), true), new Color(1,1,1,1)));
            }

            emptyOnCreate = false;
        }
        if (!numeric && !fontPath.equals("")) {
            setStyle(new Label.LabelStyle(FontManager.getInstance().getFont(fontPath, newText.toString()), new Color(1,1,1,1)));
        }

        super.setText(newText);
    }

    /**
     * Overrides Actor.setScale to change the font scale instead of the actor's.
     */
    public void setScale(float scale) {
        setFontScale(scale);
    }
}
