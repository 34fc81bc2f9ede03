package bylink.android.matteopellegrini.co.it.bylink;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The start: runs the real MainActivity under Robolectric, which stands in for the phone, and
 * prints what the screen shows after the start and after each tap. It asserts nothing.
 * mvn -q test -Dtest=Launch [-Dshare=TEXT] [-Dlang=it] [-Dtaps=next_website,friend:twitter_share]
 * [-Dinstalled=com.whatsapp,...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            Locale.setDefault(new Locale(lang));
            RuntimeEnvironment.setQualifiers(lang);
        }
        Context context = RuntimeEnvironment.getApplication();
        for (String app : System.getProperty("installed", "").split(",")) {
            if (app.isEmpty()) continue;
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(context.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String share = System.getProperty("share");
        if (share != null) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        print("start", activity);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            String[] parts = tap.split(":");
            activity.findViewById(id(activity, "button_" + parts[0])).performClick();
            if (parts.length > 1) {
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener()
                        .onMenuItemClick(popup.getMenu().findItem(id(activity, parts[1])));
            }
            print(tap, activity);
        }
    }

    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static void print(String step, MainActivity activity) {
        Toast toast = ShadowToast.getLatestToast();
        CharSequence clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(step + ": site=" + activity.textview_youtube_download_website.getText()
                + " | url=" + shadowOf(activity.webview_websites).getLastLoadedUrl()
                + " | toast=" + (toast == null ? null : ((TextView) toast.getView()).getText())
                + " | clipboard=" + clip
                + " | started=" + (started == null ? null : started.getAction() + " " + started.getData()
                        + " " + started.getPackage() + " " + started.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
