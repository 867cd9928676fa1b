package game.board;

import app.audio.FontManager;

/**
 * A label whose font is picked by whether its text looks numeric; text holds the font path, not
 * the shown content.
 */
public class TextLabel extends m6.h_2 {
    private String text = "";
    private boolean numeric = false;
    private boolean emptyOnCreate = false;
    public TextLabel(String content, String fontPath) {
        super(content, new m6.h_2.a_2(FontManager.getInstance().getCachedFont(fontPath, content, content.matches("^[-+]?\\d+(\\.\\d+\\s)?$")), new s5.b_2(1,1,1,1)));
        o0(1);

        text = fontPath;
        numeric = content.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (content.equals(""))
            emptyOnCreate = true;
    }

    @Override
    public void T0(CharSequence newText) {

        //Reassign cache font
        if (emptyOnCreate) {
            numeric = newText.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric && !text.equals("")) {
                S0(new m6.h_2.a_2(FontManager.getInstance().getCachedFont(text, newText.toString(), true), new s5.b_2(1,1,1,1)));
            }

            emptyOnCreate = false;
        }
        // Non-numeric text gets a font built for the new string on every update, since the cached
        // font may lack its glyphs.
        if (!numeric && !text.equals("")) {
            S0(new m6.h_2.a_2(FontManager.getInstance().getFont(text, newText.toString()), new s5.b_2(1,1,1,1)));
        }

        super.T0(newText);
    }

    public void setScale(float scale) {
        Q0(scale);
    }
}
