/*
 * Shows a list of web pages from string-array resources in a WebView, one at a time, with previous
 * and next buttons that move an index through the array and keep the title label in step. When
 * launched by a plain-text ACTION_SEND, it trims the shared text to begin at a fixed marker and
 * turns the copy button into a clipboard action. A launch by any other action shows the
 * toast_open_youtube hint instead. Other buttons open the YouTube app or website, switch the
 * WebView between the current site and a bundled info page, and open a popup of share targets. All
 * state lives in the activity's fields, which onCreate sets up before any click can arrive.
 */
package bylink.android.matteopellegrini.co.it.bylink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * A single listener serves all six buttons, and onClick branches on the clicked view's id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    WebView webview_websites;
    TextView textview_youtube_download_website;
    ImageButton button_copypath, button_previous_website, button_next_website, button_youtube, button_friend, button_info ;
    /**
     * True while the WebView shows the bundled info page instead of the current site; any site
     * load sets it back to false.
     */
    boolean bInfo;
    /**
     * Parallel arrays of URLs and display names, both indexed by current_website, so the names
     * array must be at least as long as the URL array.
     */
    String[] youtube_download_website, youtube_download_website_name;
    /**
     * current_website stays within 0..max_youtube_download_website-1, and the max is fixed once in
     * onCreate from the URL array length.
     */
    int current_website, max_youtube_download_website;
    String string_shared_text, language;
    /**
     * Set once shared text has arrived; it decides whether the copy button shows the hint or
     * copies to the clipboard.
     */
    boolean bLink;
    /**
     * One animation instance pulses the YouTube button at launch and is moved to the copy button
     * when shared text arrives.
     */
    Animation animation_scale;
    Typeface custom_font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bInfo = false;
        bLink = false;
        current_website =0;
        language = "it";
        // The info toggle compares this code exactly with "it" to pick the Italian page.
        language = Locale.getDefault().getLanguage();
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/customfont.ttf");

        youtube_download_website = getResources().getStringArray(R.array.youtube_download_website);
        youtube_download_website_name  = getResources().getStringArray(R.array.youtube_download_website_name);

        // Both arrays need at least one entry, because index 0 is read right below.
        max_youtube_download_website = youtube_download_website.length;

        textview_youtube_download_website = findViewById(R.id.textview_youtube_download_website);
        textview_youtube_download_website.setText(youtube_download_website_name[current_website]);
        textview_youtube_download_website.setTypeface(custom_font);

        webview_websites = findViewById(R.id.webview_websites);
        WebSettings webSettings = webview_websites.getSettings();
        // JavaScript is enabled before the first loadUrl, so the first page already runs with it.
        webSettings.setJavaScriptEnabled(true);
        webview_websites.loadUrl(youtube_download_website[current_website]);

        button_copypath = findViewById(R.id.button_copypath);
        button_copypath.setImageResource(R.drawable.link_black);
        bLink = false;

        button_previous_website = findViewById(R.id.button_previous_website);
        // Previous starts hidden because index 0 is the first site. With a one-entry array, next
        // stays visible until a tap on it hides it through the bounds check.
        button_previous_website.setVisibility(View.INVISIBLE);
        button_next_website = findViewById(R.id.button_next_website);
        button_youtube = findViewById(R.id.button_youtube);
        button_friend = findViewById(R.id.button_friend);
        button_info = findViewById(R.id.button_info);

        button_copypath.setOnClickListener(this);
        button_previous_website.setOnClickListener(this);
        button_next_website.setOnClickListener(this);
        button_youtube.setOnClickListener(this);
        button_friend.setOnClickListener(this);
        button_info.setOnClickListener(this);

        animation_scale = AnimationUtils.loadAnimation(this, R.anim.scale);
        // The pulse draws attention to the YouTube button until shared text moves it to the copy
        // button.
        button_youtube.startAnimation(animation_scale);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a plain-text ACTION_SEND takes the share path. Any launch without ACTION_SEND shows
        // the hint toast, and a send of another MIME type does neither.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                string_shared_text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (string_shared_text != null) {
                    // Drops everything before the first occurrence of the first marker and keeps
                    // the marker. If that marker is absent, it tries the second marker the same
                    // way, and text with neither marker is kept whole. Example: "see
                    // 2131034141abc" splits with limit 2 into ["see ", "abc"] and becomes
                    // "2131034141abc". A marker at the very end leaves only the marker, because
                    // limit 2 keeps the empty tail.
                    if(string_shared_text.toLowerCase().contains("2131034141".toLowerCase())) {
                        String[] separated = string_shared_text.split("2131034141", 2);
                        string_shared_text = "2131034141" + separated[1];
                    }else{
                        if(string_shared_text.toLowerCase().contains("2131034142".toLowerCase())) {
                            String[] separated = string_shared_text.split("2131034142", 2);
                            string_shared_text = "2131034142" + separated[1];
                        }
                    }
                }
                // EXTRA_TEXT can be absent, so the copy mode is entered only when text was
                // actually received.
                if (string_shared_text != null) {
                    button_youtube.clearAnimation();
                    button_copypath.setImageResource(R.drawable.link_white);
                    bLink = true;
                    button_copypath.startAnimation(animation_scale);

                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_copy, findViewById(R.id.toast_layout_root));

                    // Custom-view toast, centred vertically and shown for the long duration; the
                    // same steps recur in onClick and OpenYouTubeDialog.
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }
        }
        else{
            OpenYouTubeDialog();
        }
    }

    public void onClick(View v) {

        // Each test below checks a different id, so at most one branch runs per click.
        if (v.getId() == R.id.button_copypath) {
            // Before any text has been shared, the copy button only repeats the hint toast.
            if(!bLink){
                OpenYouTubeDialog();
            }else {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed shared text. bLink stays true and the icon stays white, so
                // later taps copy the same text again.
                clipboard.setText(string_shared_text);
                button_copypath.clearAnimation();

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_paste,
                        findViewById(R.id.toast_layout_root));

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }

        // Moves back only when above 0, then recomputes both arrows from the index whether or not
        // it moved. Example: at index 1, a tap loads index 0 and hides previous.
        if (v.getId() == R.id.button_previous_website){
            if (current_website > 0) {
                current_website--;
                textview_youtube_download_website.setText(youtube_download_website_name[current_website]);
                webview_websites.loadUrl(youtube_download_website[current_website]);
                bInfo = false;
            }
            if(current_website == 0) {
                button_previous_website.setVisibility(View.INVISIBLE);
                button_next_website.setVisibility(View.VISIBLE);
            }else{
                button_previous_website.setVisibility(View.VISIBLE);
                button_next_website.setVisibility(View.VISIBLE);
            }
        }

        // Mirrors the previous button. Example with three sites: from index 1 a tap loads index 2,
        // which equals max-1, so next is hidden.
        if (v.getId() == R.id.button_next_website){
            if (current_website < max_youtube_download_website-1) {
                current_website++;
                textview_youtube_download_website.setText(youtube_download_website_name[current_website]);
                webview_websites.loadUrl(youtube_download_website[current_website]);
                bInfo = false;
            }
            if(current_website == max_youtube_download_website-1) {
                button_next_website.setVisibility(View.INVISIBLE);
                button_previous_website.setVisibility(View.VISIBLE);
            }else{
                button_next_website.setVisibility(View.VISIBLE);
                button_previous_website.setVisibility(View.VISIBLE);
            }
        }

        if (v.getId() == R.id.button_youtube) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_share_youtube, findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            // The vnd.youtube URI needs an installed handler. startActivity throws
            // ActivityNotFoundException without one, and the website is opened instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com"));
                startActivity(intent);
            }
        }

        if (v.getId() == R.id.button_friend){
            // The popup is anchored to the tapped button. Each menu id calls one share method, and
            // returning true marks every item click as handled.
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater menuInflater = popup.getMenuInflater();
            menuInflater.inflate(R.menu.menu_share, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.facebook_share){

                        FacebookShare();
                    }
                    else if(item.getItemId() == R.id.whats_up_share){
                        WhatsAppShare();
                    }
                    else if(item.getItemId() == R.id.linkedin_share){
                        LinkedInShare();
                    }
                    else if(item.getItemId() == R.id.twitter_share){
                        TwitterShare();
                    }
                    return true;
                }
            });
            popup.show();
        }

        if (v.getId() == R.id.button_info) {
            // Toggles: one tap shows the info page and the next reloads the current site. Language
            // "it" gets info-it.html, and every other language gets info-en.html.
            if(bInfo){
                webview_websites.loadUrl(youtube_download_website[current_website]);
                bInfo = false;
            }else{
                if(language.equals("it")){
                    webview_websites.loadUrl("file:///android_asset/info-it.html");
                }else{
                    webview_websites.loadUrl("file:///android_asset/info-en.html");
                }
                bInfo = true;
            }
        }
    }

    /**
     * Builds a plain-text send of url_to_share and asks PackageManager for every activity that can
     * receive it. The intent is pinned to the first one whose lowercased package name starts with
     * the target prefix. The three other share methods repeat these steps with their own prefix
     * and store id.
     */
    void FacebookShare(){

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_to_share));

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activity_list = pm.queryIntentActivities(share_intent, 0);
        boolean AppFound = false;
        for (final ResolveInfo app : activity_list) {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                // setPackage limits delivery to that one app, so the system does not offer a
                // chooser.
                share_intent.setPackage(app.activityInfo.packageName);
                AppFound = true;
                break;
            }
        }
        if (!AppFound) {
            Uri uri = Uri.parse("market://details?id=com.facebook");
            // The replacement view intent carries no share text and opens the store listing
            // instead.
            share_intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(share_intent);
    }

    /**
     * Same steps as FacebookShare, with the prefix and store id both com.whatsapp.
     */
    void WhatsAppShare(){

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_to_share));

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activity_list = pm.queryIntentActivities(share_intent, 0);
        boolean AppFound = false;
        for (final ResolveInfo app : activity_list) {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                share_intent.setPackage(app.activityInfo.packageName);
                AppFound = true;
                break;
            }
        }
        if (!AppFound) {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            share_intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(share_intent);
    }

    /**
     * Same steps as FacebookShare, matching the prefix com.linkedin.android and falling back to
     * the store id com.linkedin.
     */
    void LinkedInShare(){

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_to_share));

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activity_list = pm.queryIntentActivities(share_intent, 0);
        boolean AppFound = false;
        for (final ResolveInfo app : activity_list) {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.linkedin.android")) {
                share_intent.setPackage(app.activityInfo.packageName);
                AppFound = true;
                break;
            }
        }
        if (!AppFound) {
            Uri uri = Uri.parse("market://details?id=com.linkedin");
            share_intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(share_intent);
    }

    void TwitterShare(){

        // This follows the same pattern as FacebookShare, matching on the "com.twitter.android"
        // prefix.
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_to_share));

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activity_list = pm.queryIntentActivities(share_intent, 0);
        boolean AppFound = false;
        for (final ResolveInfo app : activity_list) {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                share_intent.setPackage(app.activityInfo.packageName);
                AppFound = true;
                break;
            }
        }
        if (!AppFound) {
            // The store fallback id com.twitter is shorter than the package prefix matched above.
            Uri uri = Uri.parse("market://details?id=com.twitter");
            share_intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(share_intent);
    }

    /**
     * Shows only the long, vertically centred toast_open_youtube toast and starts no activity,
     * whether called at launch or from the copy button.
     */
    void OpenYouTubeDialog(){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_open_youtube, findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
