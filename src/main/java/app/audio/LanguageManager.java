/*
 * Holds the translated strings of one language, read from lang/<language>.xml, and returns them by
 * key, falling back to English entries and then to the key itself. setLanguage loads the chosen
 * file and fills gaps from English; clear wipes the state and drops the shared instance.
 */
package app.audio;

import game.scene.FileUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Map;

public class LanguageManager {

    private static LanguageManager instance = null;

    private HashMap<String, String> strings = null;
    private String currentLanguage = null;

    public LanguageManager() {
        strings = new HashMap<String, String>();
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }

        return instance;
    }

    /**
     * Reads the key and value attributes of each string element. A missing file yields an empty
     * map, and a read or parse error is swallowed, returning whatever was collected before it.
     */
    private HashMap<String, String> loadStrings(String language) {
        HashMap<String, String> strings = new HashMap<>();

        XmlReader parser = new XmlReader();
        XmlReader.Element doc;

        String path = "lang/" + language + ".xml";

        try {
            if (FileUtils.fileExists(path)) {
                doc = parser.parse(FileUtils.readText(path));
                Array<XmlReader.Element> list = doc.getChildrenByName("string");
                XmlReader.Element node;

                for (int i = 0; i < list.size; i++) {
                    node = list.get(i);
                    strings.put(node.getAttribute("key"), node.getAttribute("value"));
                }
            }
        } catch (Exception e) {
        }

        return strings;
    }

    /**
     * Also nulls the shared instance, so the next getInstance builds a new, empty manager.
     */
    public void clear() {
        currentLanguage = null;
        strings.clear();

        instance = null;
    }

    public String getLanguage() {
        return currentLanguage;
    }

    /**
     * Returns the key itself when it has no entry, so untranslated keys show up as their key text.
     */
    public String getString(String key) {
        if (strings != null) {
            String string = strings.get(key);
            if (string != null) {
                return string;
            }
        }

        return key;
    }

    public void setLanguage(String language) {
        try {
            strings.clear();
            currentLanguage = language;

            strings = loadStrings(language);
            // An empty result, from a missing or unreadable file, falls back to English and
            // records "en" as the current language.
            if (strings.isEmpty()) {
                strings = loadStrings("en");
                currentLanguage = "en";
            }

            // Missing keys are filled from English without overwriting: if the chosen file has
            // only "play" and English has "play" and "quit", the map keeps the chosen "play" and
            // gains English "quit".
            if (!currentLanguage.equals("en")) {
                HashMap<String, String> defaultStrings = loadStrings("en");
                for (Map.Entry<String, String> entry : defaultStrings.entrySet()) {
                    if (!strings.containsKey(entry.getKey())) {
                        strings.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
