/*
 * Checks MainActivity under Robolectric: browsing sites with the arrows, copying a shared link,
 * the YouTube button, the recommend menu, the info page toggle and how shared text is trimmed.
 * Each test builds a fresh activity with start, sometimes after install has registered fake apps
 * in the shadow package manager. It then clicks views and inspects toasts, the clipboard, the web
 * view's last URL and the queue of started intents. The static helpers are also called by Launch,
 * which replays the same actions without asserting anything.
 */
package bylink.android.matteopellegrini.co.it.bylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used as the shared text and expected back verbatim on the clipboard after the copy click.
     */
    static final String LINK = "https://youtu.be/abc";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * urls and names are read as parallel arrays: the tests expect names[i] on screen whenever
     * urls[i] is loaded, so both arrays must have the same length and order.
     */
    final String[] urls = context.getResources().getStringArray(R.array.youtube_download_website);
    final String[] names = context.getResources().getStringArray(R.array.youtube_download_website_name);

    /**
     * A null argument gives a plain launcher start. Any other text arrives as a plain-text send,
     * as if it had been shared from another app. setup() takes the activity through its lifecycle,
     * so its start-up toasts and animations already exist when this returns.
     */
    static MainActivity start(String shared) {
        Intent intent = shared == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Throws if no toast has been shown yet, so call it only after a step that shows one.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static String url(MainActivity activity) {
        return shadowOf(activity.webview_websites).getLastLoadedUrl();
    }

    /**
     * Builds a minimal ResolveInfo so the shadow package manager resolves the given intent to this
     * package. The activity name is simply the package plus ".Main".
     */
    static void install(String packageName, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void launchShowsFirstSiteAndOpenYouTubeHint() {
        MainActivity activity = start(null);
        TextView name = activity.findViewById(R.id.textview_youtube_download_website);
        assertEquals(names[0], name.getText().toString());
        assertEquals("fonts/customfont.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(urls[0], url(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_previous_website).getVisibility());
        assertNotNull(activity.findViewById(R.id.button_youtube).getAnimation());
        // With nothing shared, start-up ends with the hint to open YouTube.
        assertEquals(context.getString(R.string.toast_open_youtube), toast());
    }

    @Test
    public void sharedLinkIsCopiedToClipboard() {
        MainActivity activity = start(LINK);
        // With a shared link, the attention moves from the YouTube button to the copy button: the
        // first has no animation, the second is animated and shows the link icon.
        assertNull(activity.findViewById(R.id.button_youtube).getAnimation());
        View copy = activity.findViewById(R.id.button_copypath);
        assertEquals(R.drawable.link_white, shadowOf(((ImageButton) copy).getDrawable()).getCreatedFromResId());
        assertNotNull(copy.getAnimation());
        assertEquals(context.getString(R.string.toast_copy), toast());

        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getText().toString());
        assertEquals(context.getString(R.string.toast_paste), toast());
    }

    @Test
    public void copyWithNothingSharedRepeatsHint() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.button_copypath).performClick();
        // Two toasts means one at start-up and one for the click, both with the same hint, and the
        // clipboard stays untouched.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.toast_open_youtube), toast());
        assertNull(((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    @Test
    public void arrowsBrowseSitesAndHideAtEnds() {
        MainActivity activity = start(null);
        View previous = activity.findViewById(R.id.button_previous_website);
        View next = activity.findViewById(R.id.button_next_website);
        TextView name = activity.findViewById(R.id.textview_youtube_download_website);
        // The loop starts at 1 because start already shows site 0. For example, with three sites
        // it clicks twice, and after the last click the next arrow is hidden.
        for (int i = 1; i < urls.length; i++) {
            next.performClick();
            assertEquals(names[i], name.getText().toString());
            assertEquals(urls[i], url(activity));
            assertEquals(View.VISIBLE, previous.getVisibility());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Walks back from the second-to-last site to site 0, checking that the next arrow
        // reappears and the previous arrow is hidden again at the start.
        for (int i = urls.length - 2; i >= 0; i--) {
            previous.performClick();
            assertEquals(names[i], name.getText().toString());
            assertEquals(urls[i], url(activity));
            assertEquals(View.VISIBLE, next.getVisibility());
        }
        assertEquals(View.INVISIBLE, previous.getVisibility());
    }

    @Test
    public void youtubeButtonOpensAppOrWebsite() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.button_youtube).performClick();
        assertEquals(context.getString(R.string.toast_share_youtube), toast());
        // With no app registered, the first click must still produce an intent carrying the
        // YouTube app scheme.
        assertEquals(Uri.parse("vnd.youtube://"), shadowOf(activity).getNextStartedActivity().getData());

        // checkActivities(true) makes starting an intent that nothing resolves fail. With the
        // browser registered for the web address, the second click is expected to start the
        // website intent.
        Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com"));
        install("com.android.browser", website);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.button_youtube).performClick();
        assertEquals(website.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Clicking the friend button shows the popup. The test then calls the popup's click listener
     * directly with the menu item, instead of tapping the menu item itself.
     */
    static void recommend(MainActivity activity, int item) {
        activity.findViewById(R.id.button_friend).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Index i here matches index i in the packages and stores arrays of the tests below.
     */
    static final int[] ITEMS = {R.id.facebook_share, R.id.whats_up_share, R.id.linkedin_share, R.id.twitter_share};

    @Test
    public void recommendSendsToInstalledApp() {
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.linkedin.android", "com.twitter.android"};
        for (String app : packages) {
            install(app, new Intent(Intent.ACTION_SEND).setType("text/plain"));
        }
        MainActivity activity = start(null);
        for (int i = 0; i < ITEMS.length; i++) {
            recommend(activity, ITEMS[i]);
            // Each call removes the intent it returns from the queue, so every loop pass checks
            // only the intent sent for ITEMS[i].
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(context.getString(R.string.url_to_share), sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void recommendOpensStorePageWhenAppIsMissing() {
        // With no apps installed, every item must open a store page; the expected URI is built
        // from stores[i], whose ids differ from the installed package names above.
        String[] stores = {"com.facebook", "com.whatsapp", "com.linkedin", "com.twitter"};
        MainActivity activity = start(null);
        for (int i = 0; i < ITEMS.length; i++) {
            recommend(activity, ITEMS[i]);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("market://details?id=" + stores[i]), opened.getData());
        }
    }

    @Test
    public void infoTogglesEnglishPageAndCurrentSite() {
        MainActivity activity = start(null);
        // Moving to site 1 first shows that the second info click returns to the current site, not
        // to site 0.
        activity.findViewById(R.id.button_next_website).performClick();
        activity.findViewById(R.id.button_info).performClick();
        assertEquals("file:///android_asset/info-en.html", url(activity));
        activity.findViewById(R.id.button_info).performClick();
        assertEquals(urls[1], url(activity));
    }

    @Test
    @Config(qualifiers = "it")
    public void infoIsItalianOnItalianPhone() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.button_info).performClick();
        assertEquals("file:///android_asset/info-it.html", url(activity));
    }

    @Test
    public void sharedTextKeepsFromFirstMarker() {
        // The kept text starts at the first occurrence of one of two numeric markers, and
        // 2131034141 takes precedence. For example, "a2131034142b2131034141c" keeps "2131034141c"
        // even though 2131034142 comes first. When only 2131034142 occurs, the text is kept from
        // that marker. A marker at the very end is kept on its own.
        assertEquals("2131034141abc", start("watch 2131034141abc").string_shared_text);
        assertEquals("2131034142abc", start("watch 2131034142abc").string_shared_text);
        assertEquals("2131034141c", start("a2131034142b2131034141c").string_shared_text);
        assertEquals("2131034141b2131034141c", start("a2131034141b2131034141c").string_shared_text);
        assertEquals("2131034141", start("watch 2131034141").string_shared_text);
        assertEquals("2131034142", start("watch 2131034142").string_shared_text);
    }
}
