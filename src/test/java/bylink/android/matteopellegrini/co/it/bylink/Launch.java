/*
 * Drives MainActivity from system properties instead of fixed cases. It first sets an optional
 * language and registers fake share apps, then starts the activity with or without shared text,
 * then replays each comma-separated tap. After the start and after every tap it prints one line of
 * state. It reuses MainActivityTest's static helpers for starting, installing, reading the web
 * view URL and picking a recommend-menu item, so it runs under the same setup as the asserted
 * tests.
 */
package bylink.android.matteopellegrini.co.it.bylink;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Starts the real MainActivity under Robolectric, which stands in for the phone, and
 * prints what the screen shows after the start and after each tap. It asserts nothing.
 * mvn -q test -Dtest=Launch [-Dshare=TEXT] [-Dlang=it] [-Dtaps=next_website,friend:twitter_share]
 * [-Dinstalled=com.whatsapp,...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Locale and resource qualifiers are both set before the activity is built, so strings it
        // reads at creation already come from that language; lang=it selects the it-qualified
        // resources.
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            Locale.setDefault(new Locale(lang));
            RuntimeEnvironment.setQualifiers(lang);
        }
        // An unset property splits into one empty string, which the isEmpty check skips. Each
        // listed package is registered as a handler for plain-text sends.
        for (String app : System.getProperty("installed", "").split(",")) {
            if (!app.isEmpty()) {
                MainActivityTest.install(app, new Intent(Intent.ACTION_SEND).setType("text/plain"));
            }
        }
        MainActivity activity = MainActivityTest.start(System.getProperty("share"));
        print("start", activity);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            // A tap with a colon, such as friend:twitter_share, opens the recommend menu and picks
            // the item whose id follows the colon; the part before the colon is never read. A
            // plain tap such as next_website clicks the view with id button_next_website.
            String[] parts = tap.split(":");
            if (parts.length > 1) {
                MainActivityTest.recommend(activity, id(activity, parts[1]));
            } else {
                activity.findViewById(id(activity, "button_" + parts[0])).performClick();
            }
            print(tap, activity);
        }
    }

    /**
     * getIdentifier returns 0 when no id resource has that name, so a misspelt tap finds no view
     * to click.
     */
    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static void print(String step, MainActivity activity) {
        // The latest toast stays the same until another toast is shown, so a step that shows none
        // repeats the previous one. getNextStartedActivity removes the intent it returns from the
        // queue, so each started intent is printed only once.
        Toast toast = ShadowToast.getLatestToast();
        CharSequence clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(step + ": site=" + activity.textview_youtube_download_website.getText()
                + " | url=" + MainActivityTest.url(activity)
                + " | toast=" + (toast == null ? null : ((TextView) toast.getView()).getText())
                + " | clipboard=" + clip
                + " | started=" + (started == null ? null : started.getAction() + " " + started.getData()
                        + " " + started.getPackage() + " " + started.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
