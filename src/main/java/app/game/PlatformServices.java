package app.game;

import android.content.Intent;
import android.net.Uri;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * What the platform does for the game: here, opening a link in the browser.
 */
public final class PlatformServices {
    public static final PlatformServices provider = new PlatformServices();

    public void openUrl(String url) {
        ZombieBlitz_MoreLanguage1.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
