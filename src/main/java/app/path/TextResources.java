package app.path;

import app.game2.GameUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class TextResources
{
    public static TextResources instance;
    public static String[] localeFiles;
    public static int language;
    private Hashtable texts;
    
    static {
        TextResources.localeFiles = new String[] { "", "bin_480/text_ch_android.prop", "bin_480/text_en_android.prop", "bin_480/text_ja_android.prop" };
        TextResources.language = -1;
    }
    
    public TextResources() {
        this.loadTexts();
    }
    
    public static TextResources getInstance() {
        if (TextResources.instance == null) {
            TextResources.instance = new TextResources();
        }
        return TextResources.instance;
    }
    
    private void loadTexts() {
        this.texts = new Hashtable(40);
        DataInputStream stream = null;
        try {
            stream = GameUtil.openAsset(TextResources.localeFiles[TextResources.language]);
            final byte[] bytes = new byte[stream.available()];
            stream.readFully(bytes);
            final String text = new String(bytes, "GBK");
            final int length = text.length();
            int pos = 0;
            // one "key=value" entry per line
            while (pos < length - 2) {
                String ch = text.substring(pos, pos + 1);
                ++pos;
                String line = "";
                while (!ch.equals("\n")) {
                    line = String.valueOf(line) + ch;
                    if (pos >= length) {
                        break;
                    }
                    ch = text.substring(pos, pos + 1);
                    ++pos;
                }
                if (line != null && !line.equals("")) {
                    final int index = line.indexOf("=");
                    if (index != -1) {
                        this.texts.put(line.substring(0, index).trim(), line.substring(index + 1, line.length()).trim());
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public final String getText(final String key) {
        return (String) this.texts.get(key);
    }
}
