/*
 * Main screen of an offline-first dictionary. Text typed into the search box, through the system
 * keyboard or the in-app on-screen keyboard panel, goes through searchWord to lookupWord, which
 * queries the local database on a worker thread. A hit is rendered by showResult: the JSON becomes
 * a translation line plus collapsible sections of entries whose synonyms can be tapped. A miss
 * falls back to translateInput, which posts the text to a remote endpoint, and handleTranslation
 * renders the reply. onCreate must run first: it picks URLs by package name, restores theme and
 * counters from preferences, starts the database setup task, wires the views and sends the
 * version-check and usage requests. Static theme fields are shared with ThemeDialog, and each
 * shown result is recorded through BookmarkDatabase.
 */
package com.zalrefen.hindidictionary;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import colorpicker.ColorPickerDialog;

import app.fendetro.ActivityHolder;
import app.fendetro.DebugLog;
import app.fendetro.DictDatabaseHelper;
import app.fendetro.KeyStoreCipher;
import app.fendetro.StringPair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Set from getVersionCode in onCreate. It stays 0 until then, or when the package lookup
     * fails. It is compared with the server's version reply and with savedVersionCode.
     */
    public static int currentVersionCode = 0;
    /**
     * Created in onCreate before setupRepository, because the database setup task shows it in
     * onPreExecute.
     */
    public static ProgressDialog progressDialog;
    /**
     * On-screen keyboard container. The search box touch handler and toggleKeyboard show it, and
     * updateSearchButton and showResult hide it.
     */
    public static LinearLayout keyboardPanel;
    /**
     * Its label doubles as the input-mode flag. The keyboard_switch_button_text_en label means
     * system keyboard mode, and any other label means the on-screen keyboard is active.
     */
    public static Button searchModeButton;
    /**
     * Version code last stored under spAppVersionCode. When it differs from currentVersionCode
     * after database setup, the new code is saved.
     */
    public static int savedVersionCode = 0;
    /**
     * Read by showResult together with pendingQuery. When both are non-empty and the query starts
     * with a non-Latin character, this word replaces the translated sentence. Both are cleared
     * after the first sentence.
     */
    public static String pendingWord = "";
    public static String pendingQuery = "";
    /**
     * True only when the package name matches app_package_main. It selects how stored entries are
     * decoded: encrypted blobs for the free build, substituted Base64 strings otherwise.
     */
    public static boolean isFreeVersion = false;
    /**
     * Number of launches, incremented in every onCreate and sent with the usage report.
     */
    public static int usedTimeCount = 0;
    static int translateFlag = 0;

    /**
     * Theme defaults. They are overwritten from preferences in onCreate and restored by the
     * setDefault choice in chooseBackground.
     */
    static int headerColor = Color.parseColor("#009688");
    /**
     * Holds either a color value or a drawable resource id. Both are stored under the same
     * backgroundResId key, and isDrawableResource tells them apart.
     */
    static int backgroundColor = Color.parseColor("#E8EAF6");
    static int fontWordColor = Color.parseColor("#000000");
    static int fontSynonymColor = Color.parseColor("#4DB6AC");
    /**
     * Entry text size in sp. chooseBackground keeps it between 10 and 100.
     */
    static int fontSize = 17;
    static boolean permissionRequested = false;
    static ActionBar actionBar;
    static Typeface typeface;
    static SharedPreferences prefs;
    static long adsDisableTime = 0;
    /**
     * Index of the dictionary section most recently built by showResult.
     */
    static int currentDictIndex;
    /**
     * One body layout per dictionary section, rebuilt on each showResult. Header click handlers
     * index into it by their own view id minus 50.
     */
    static LinearLayout[] dictLayouts;
    /**
     * Maps the database word column to the text view of each suggestion row.
     */
    static final String[] suggestionFromColumns = {"word"};
    static final int[] suggestionToIds = {R.id.view_suggestion_item_text};

    LinearLayout contentLayout;
    float density;
    int strokeWidth;
    AutoCompleteTextView searchBox;
    LinearLayout resultContainer;
    TextView headerText;
    TextView contentText;
    TextView notFoundText;
    RelativeLayout resultLayout;
    View keyboardView;
    AVLoadingIndicatorView avLoadingIndicatorView;
    StringBuilder resultBuilder = new StringBuilder();
    InputMethodManager inputMethodManager;
    Button disableAdsButton;
    private TextToSpeech textToSpeech;
    Drawable bookmarkIcon;
    SharedPreferences.Editor prefsEditor;
    TextView adsNotice;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AdView adView;

    /**
     * Main-thread handler. hideAdsRunnable is posted on it, and onDestroy clears it.
     */
    Handler handler = new Handler();

    /**
     * Posted 30 seconds after shouldShowAd shows the ad notice. It hides the notice and the
     * disable button, then drops every pending callback on the handler.
     */
    Runnable hideAdsRunnable = new Runnable() {
        @Override
        public void run() {
            adsNotice.setVisibility(View.GONE);
            disableAdsButton.setVisibility(View.GONE);
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                DebugLog.log(logTag, "Runnable - dismiss_tv_ads_disable - Exception ::: " + e);
            }
        }
    };

    String logTag = "TAG_Dictionary", dictionaryUrl, updateUrl, translateUrl, usageUrl, admobTag = "Admob", adsLogTag = "TAG_ads_FB";
    /**
     * Governs ad counting in showResult. "100" marks a new install, and "0" or "100" skip
     * counting. Any server reply in sendDataResponse resets it to "3" or to the parsed limit. It
     * is also sent as the ID in the usage report.
     */
    String adShowLimit = "0";

    /**
     * Trimmed queries longer than this are not sent for online translation; an alert is shown
     * instead.
     */
    int maxTranslateChars = 150;

    private DictDatabaseHelper dbHelper;

    /**
     * responseJson holds the raw entry from the database or a suggestion. showResult overwrites it
     * with the decoded text, so it must hold fresh encoded input on each call. currentWord is the
     * trimmed search text of the last shown result.
     */
    String responseJson, currentWord = "";

    /**
     * bookmarkButton's tag holds one of these ids, and addRemoveBookmark compares the tag to
     * decide between adding and removing. bookmarkIconDrawableId is the same drawable as the
     * bookmarked icon and is loaded into bookmarkIcon.
     */
    int bookmarkedIconId = R.drawable.ic_bookmark_black_24dp,
            unbookmarkedIconId = R.drawable.ic_bookmark_border_black_24dp,
            bookmarkIconDrawableId = R.drawable.ic_bookmark_black_24dp;

    BookmarkDatabase bookmarkDatabaseHelper;

    /**
     * Filled in onCreate from the a1 and a2 preference values through cipher.decrypt and then
     * decodeChain.
     */
    public String decodedA1 = "", decodedA2 = "";

    /**
     * Category keys passed to BookmarkDatabase to separate saved words from lookup history.
     */
    String bookmarkCategory = "bookmark", historyCategory = "history";

    /**
     * Request code for the text-to-speech data check. It differs from the request code 1 used for
     * the bookmark and history screens, so onActivityResult can tell the two apart.
     */
    private int ttsRequestCode = 0;

    KeyStoreCipher cipher = new KeyStoreCipher();

    /**
     * Results shown since the last onSessionEnd call, compared against adShowLimit in showResult.
     */
    int adCounter = 0;

    /**
     * Server message stored by sendDataResponse when the status is "1" and the message is longer
     * than five characters.
     */
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The translation endpoint is the same for every package. Only the dictionary, update and
        // usage URLs depend on the package below.
        translateUrl = getString(R.string.translate_url);

        // The package name picks the build. An unrecognised package uses the main build's URLs but
        // leaves isFreeVersion unchanged, which is false in a fresh process.
        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))) {
            isFreeVersion = true;
            dictionaryUrl = getString(R.string.app_1_getUnitID_main_url);
            updateUrl = getString(R.string.app_1_updateUrl);
            usageUrl = getString(R.string.admob_sendData_main_v20);
        } else if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            isFreeVersion = false;
            dictionaryUrl = getString(R.string.app_1_getUnitID_pro_url);
            updateUrl = getString(R.string.app_1_updateUrlPro);
            usageUrl = getString(R.string.admob_sendData_pro_v20);
        } else {
            dictionaryUrl = getString(R.string.app_1_getUnitID_main_url);
            updateUrl = getString(R.string.app_1_updateUrl);
            usageUrl = getString(R.string.admob_sendData_main_v20);
        }

        prefs = getSharedPreferences("ZalreFenBanglaDictionary", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Reseeds the stored values when either preference is missing or empty, or when either
        // keystore alias is missing. Each value is encrypted under its own alias, and commit
        // writes synchronously so the decrypt calls below read the new values.
        if (!(prefs.contains("a1") && prefs.contains("a2"))
                || (prefs.getString("a1", "").isEmpty() || prefs.getString("a2", "").isEmpty())
                || !(cipher.hasKeyAlias("a1") && cipher.hasKeyAlias("a2"))) {
            try {
                prefsEditor.putString("a1", cipher.encrypt("a1", "WWxReWVURkNNR2d5Vm1nMVNtY3lSemcyVmIyMVQ1eXlhREZDVGxSS1YwMHlnMkcwMmgxQkcxT1ZWRjVnMkcwMmgxQkZReWVURkNNR2d5Vm1nMVNtNU9WMmcxVVZReWVURkMKTUdneVZtZzFTVEZPVkRKNU1VSXdhREpXYURWT1IyY3lSemcyVmIyMVQ1eXlhREZDZWxWNVlsUXllVEZDTUdneVZtZzFSbTlPUldNOUNnPT0K"));
                prefsEditor.putString("a2", cipher.encrypt("a2", "ZzJHMDJoMUJFUktTRTFVTW5jWUNGOXJINmcyVmIyMVQ1eWtWMXEyMUJLNHhRVDJ5MUIwaDJWaDVCb01sZzJHMDJoMUJvTlVKbk1jWUNGOXJINmcyVmIyMVQ1eWtWMXEyMUJLNGN3TW1neFFjWUNGOXJINmcyVmIyMVQ1eWtWMXEyMUJLNDFVTW5jWUNGOXJINmcyVmIyMVQ1eWtWMXEyMUJLNHhRVDJ5MUIwaDJWaDVCb01sZzJHMDJoMUJvTlZWNFZtMW5NY1lDRjlySDZnMlZiMjFUNXlrVjFxMjFCSzRjd01tZ3hRbTVOVkRKNU1VSXcKYURKV2FEVm5NY1lDRjlySDZnMlZiMjFUNXlrVjFxMjFCSzRjd01tZ3hRY1lDRjlySDZnMlZiMjFUNXlrVjFxMjFCSzR0aVJUVnhUVlF5ZVRGQ01HZ3lWbWcxVGNZQ0Y5ckg2ZzJWYjIxVDV5a1YxcTIxQks0UmNZQ0Y5ckg2ZzJWYjIxVDV5a1YxcTIxQks0VkRKNU1VSXdhREpXYURWSk1WRjVNMFkxUXpnMkcwMmgxQm5PVlExCll6Sk5iRkpHVFdOZzJHMDJoMUJRMFk1Y2NZQ0Y5ckg2ZzJWYjIxVDV5a1YxcTIxQks0ZzJnMkcwMmgxQnpKV1lUMnkxQjBoMlZoNUl4VkRWNWExWXhjVEl4UWNZQ0Y5ckg2ZzJWYjIxVDV5a1YxcTIxQks0czBTVDBLCg=="));
                prefsEditor.commit();
            } catch (Exception e) {
                DebugLog.log(logTag, "Exception : " + e);
            }
        }

        // Runs even when seeding failed, in which case it works on whatever is stored, possibly an
        // empty string.
        decodedA1 = cipher.decodeChain(cipher.decrypt("a1", prefs.getString("a1", "")));
        decodedA2 = cipher.decodeChain(cipher.decrypt("a2", prefs.getString("a2", "")));

        // A first run is detected when neither the version code nor the flag is present;
        // spAppVersionCode is only written after the first database setup. After setDefault clears
        // preferences and rewrites the version code, a launch is no longer treated as new.
        if (!prefs.contains("spAppVersionCode") && !prefs.contains("isNew")) {
            try {
                prefsEditor.putBoolean("isNew", true);
                prefsEditor.commit();
            } catch (Exception e) {
                // empty exception block
            }
        }

        if (prefs.getBoolean("isNew", false)) {
            // New installs start with the "100" limit, so results are not counted toward ads. A
            // reply from the usage endpoint later replaces this value.
            adShowLimit = "100";
        }

        if (prefs.contains("appUsedTimeCount")) {
            try {
                // A stored value that is not an int makes getInt throw, and the catch below
                // restarts the count at 1.
                usedTimeCount = prefs.getInt("appUsedTimeCount", usedTimeCount) + 1;
                prefsEditor.putInt("appUsedTimeCount", usedTimeCount);
                prefsEditor.commit();
            } catch (Exception e) {
                // the stored count could not be updated, start counting again
                usedTimeCount = 1;
                prefsEditor.putInt("appUsedTimeCount", usedTimeCount);
                prefsEditor.commit();
            }
        } else {
            usedTimeCount = 1;
            prefsEditor.putInt("appUsedTimeCount", usedTimeCount);
            prefsEditor.commit();
        }

        contentLayout = findViewById(R.id.content);
        actionBar = getSupportActionBar();

        // backgroundResId may hold either a color or a drawable id, depending on which theme
        // choice saved it.
        savedVersionCode = prefs.getInt("spAppVersionCode", savedVersionCode);
        headerColor = prefs.getInt("headerColor", headerColor);
        backgroundColor = prefs.getInt("backgroundResId", backgroundColor);
        fontWordColor = prefs.getInt("fontWordColor", fontWordColor);
        fontSynonymColor = prefs.getInt("fontSynonymColor", fontSynonymColor);
        fontSize = prefs.getInt("fontSize", fontSize);
        permissionRequested = prefs.getBoolean("isPermissionRequested", permissionRequested);

        // A drawable id is applied as a resource, except the ocean drawable, which leaves the
        // layout's own background. Any other value is applied as a color; a color value such as
        // #E8EAF6 is not a resource id, so isDrawableResource returns false for it.
        if (isDrawableResource(backgroundColor)) {
            if (backgroundColor != R.drawable.ocean_underwater_background) {
                contentLayout.setBackgroundResource(backgroundColor);
            }
        } else {
            contentLayout.setBackgroundColor(backgroundColor);
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(headerColor));
        actionBar.setLogo(R.drawable.actionbar_image);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Must be set before the update check reply arrives, because checkForUpdate compares
        // against it. It is also sent with the usage report.
        currentVersionCode = getVersionCode();
        // Shared reference used by shouldShowAd, copyText and fbMessengerDictionary.
        ActivityHolder.activity = this;
        initPlaceholder();

        // The Audience Network SDK is initialised before the banner is created. The banner is
        // added to banner_container now but only loaded at the end of onCreate, if shouldShowAd
        // allows it.
        AudienceNetworkAds.initialize(this);
        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))) {
            adView = new AdView(this, getString(R.string.facebook_ads_unit_id_main_banner), AdSize.BANNER_HEIGHT_50);
        } else if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            adView = new AdView(this, getString(R.string.facebook_ads_unit_id_pro_banner), AdSize.BANNER_HEIGHT_50);
        } else {
            adView = new AdView(this, getString(R.string.facebook_ads_unit_id_main_banner), AdSize.BANNER_HEIGHT_50);
        }
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Only errors are logged; load, click and impression callbacks do nothing.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                DebugLog.log(adsLogTag, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Both requests are sent only when a network is connected at launch. The version check
        // sends the fixed ID "75", and the usage report sends adShowLimit as its ID: "100" on a
        // new install, otherwise "0".
        if (isNetworkAvailable()) {
            translateFlag = 1;
            checkVersionUpdate("75");
            try {
                sendUserData(adShowLimit, "" + MainActivity.currentVersionCode, "" + MainActivity.usedTimeCount);
            } catch (Exception e) {
                DebugLog.log(logTag, "admob_getUnitID - Exception ::: " + e);
            }
        }

        avLoadingIndicatorView = findViewById(R.id.aviLoading);

        contentText = findViewById(R.id.bangla_content);
        contentText.setTextColor(fontWordColor);
        notFoundText = findViewById(R.id.anoga_content);
        notFoundText.setTextColor(fontWordColor);
        resultLayout = findViewById(R.id.result_layout);
        resultContainer = findViewById(R.id.root_layout);
        density = getResources().getDisplayMetrics().density;
        // Two dp rounded to pixels. For example, density 3.0 gives 6.5, which is cast to 6.
        strokeWidth = (int) (density * 2.0f + 0.5f);
        // Loaded once and used for every entry text view built by showResult.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/century_gothic.ttf");

        progressDialog = new ProgressDialog(this);

        // Starts the background database creation. dbHelper exists once this returns, but the
        // database may still be opening.
        setupRepository();

        headerText = findViewById(R.id.header);
        searchBox = findViewById(R.id.banglaSearchBox);

        // The hint depends on the package; an unrecognised package keeps the layout's hint.
        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))) {
            searchBox.setHint(R.string.autocomplete_hint_box_content);
        } else if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            searchBox.setHint(R.string.autocomplete_hint_box_content_secondary);
        }
        // The keyboard's search action runs a lookup and consumes the event. Other actions are
        // left to the default handling.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchWord();
                return true;
            }
            return false;
        });

        // In system-keyboard mode the touch is handled normally. In on-screen mode the input type
        // is set to TYPE_NULL while the touch is handled, so the tap moves focus without raising
        // the soft keyboard. The type is then restored, the cursor is put at the end and the panel
        // is shown.
        searchBox.setOnTouchListener((v, event) -> {
            if (searchModeButton.getText().toString().equalsIgnoreCase(getString(R.string.keyboard_switch_button_text_en))) {
                return false;
            } else {
                int inType = searchBox.getInputType();       // Backup the input type
                searchBox.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                searchBox.onTouchEvent(event);               // Let the view handle the touch
                searchBox.setInputType(inType);              // Restore input type
                searchBox.setFocusable(true);
                searchBox.setSelection(searchBox.getText().length());

                keyboardPanel.setVisibility(View.VISIBLE);

                return true; // Consume touch event
            }
        });

        // Starts with no cursor; the filter provider below supplies a new cursor as the user
        // types.
        SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(this, R.layout.view_suggestion_item, null, suggestionFromColumns, suggestionToIds);
        searchBox.setAdapter(suggestionAdapter);
        // Free-version rows store the translation as an encrypted blob decoded by dbHelper, while
        // other rows hold the encoded string that showResult decodes. A word starting with a Latin
        // letter or digit, for example "hello", is shown straight from this row. Any other first
        // character, such as a Devanagari letter, triggers a fresh lookup of the box text.
        searchBox.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            String translationText;

            if (isFreeVersion) {
                byte[] encryptedBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("trans"));
                translationText = dbHelper.decodeEncryptedJson(encryptedBytes);
            } else {
                translationText = cursor.getString(cursor.getColumnIndexOrThrow("trans"));
            }

            responseJson = translationText;
            String word = cursor.getString(cursor.getColumnIndexOrThrow("word"));
            word = word.substring(0, 1);
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(word);
            boolean specialCharsFound = matcher.find();

            if (specialCharsFound) {
                searchWord();
            } else {
                showResult();
            }
        });
        // The word column is what the box receives when a suggestion is chosen, and it is what
        // searchWord later reads.
        suggestionAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public String convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndexOrThrow("word"));
            }
        });
        // The adapter's filter runs this query off the main thread. A null constraint is passed on
        // to searchSuggestions unchanged.
        suggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Called when user types
                String query = (constraint != null) ? constraint.toString() : null;
                return dbHelper.searchSuggestions(query);
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardPanel = findViewById(R.id.keyboard_panel);
        ViewStub keyboardViewStub = findViewById(R.id.keyboard_view_stub);
        // Only the pro package gets keyboard_layout_v2; the main package and any unrecognised
        // package get keyboard_layout.
        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                || !getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            keyboardViewStub.setLayoutResource(R.layout.keyboard_layout);
        } else {
            keyboardViewStub.setLayoutResource(R.layout.keyboard_layout_v2);
        }

        // The inflated keyboard must exist before adjustKeyboardHeight and toggleFullMenu look up
        // views inside it.
        keyboardView = keyboardViewStub.inflate();

        ImageButton b = findViewById(R.id.backspace); // long press clears the text before the cursor
        b.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With "abc|def", where | is the cursor, this deletes "abc" and leaves "def" with
                // the cursor at 0.
                int endSelection = searchBox.getSelectionEnd();
                searchBox.getText().delete(0, endSelection);
                searchBox.setSelection(0);
                return true;
            }
        });

        adjustKeyboardHeight();

        // Assigned before onResume and before any touch can reach the search box listener, both of
        // which read its label.
        searchModeButton = findViewById(R.id.enter_button);

        bookmarkDatabaseHelper = new BookmarkDatabase(this);
        bookmarkButton = findViewById(R.id.bookmark_button);
        // The tag must be set before addRemoveBookmark casts it to Integer.
        bookmarkButton.setTag(unbookmarkedIconId);

        // A single drawable instance. The bookmark methods tint it in place with the header color
        // before showing it.
        bookmarkIcon = getApplicationContext().getResources().getDrawable(bookmarkIconDrawableId);

        disableAdsButton = findViewById(R.id.disable_ads_button);
        // Restored before shouldShowAd so that a recent disable suppresses the banner.
        adsDisableTime = prefs.getLong("adsDisableTime", adsDisableTime);
        adsNotice = findViewById(R.id.adsNotice);

        // When shouldShowAd returns false, it has already destroyed the banner, so nothing is
        // loaded.
        if(shouldShowAd()) {
            adView.loadAd(adView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build());
        }
    }

    private void initPlaceholder() {

    }

    /**
     * Every resume switches back to system-keyboard mode. Any exception from that switch is
     * ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            updateSearchButton();
        } catch (Exception e) {
            // empty exception block
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The data check succeeded, so a speech engine is created. Once it initialises, US English
        // is set if US or UK English is available, and the word is spoken immediately. A failed
        // check launches the voice data installer instead.
        if (requestCode == ttsRequestCode) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // Set US / UK language preference
                            if (textToSpeech.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE || textToSpeech.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE) {
                                textToSpeech.setLanguage(Locale.US);
                            }

                            speakWord();
                        } else if (status == TextToSpeech.ERROR) {
                            Toast.makeText(getApplicationContext(), "Sorry! Unable to process at this moment...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }

        // Request code 1 comes from the bookmark and history screens. The returned word is put in
        // the box, and searchWord trims the two trailing spaces before the lookup.
        if(requestCode == 1) {

            if(resultCode == RESULT_OK){
                String result= data.getStringExtra("bookmark_word");
                searchBox.setText(result + "  ");
                searchWord();
            }
        }
    }

    @Override
    public void onDestroy() {

        // Pending callbacks are removed first, so hideAdsRunnable cannot touch views after the
        // activity is gone.
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            DebugLog.log(logTag, "onDestroy - handler_adsDisable.removeCallbacksAndMessages(null) - Exception ::: " + e);
        }

        if (adView != null) {
            adView.destroy();
        }

        // The end-of-session hook runs on exit only for the "100" limit; other limits trigger it
        // from showResult.
        if (adShowLimit.equalsIgnoreCase("100")) {
            onSessionEnd();
        }

        DebugLog.log(logTag, "onDestroy " + adShowLimit);

        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
                DebugLog.log(logTag, "TTS Destroyed");
            }
        } catch (Exception e) {
            DebugLog.log(logTag, "exception - onDestroy");
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the last activity of the task opens an exit confirmation and consumes the key,
        // so the activity finishes only through the Exit button. Other keys, and Back on a
        // non-root activity, get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot()) {

                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                        "Are you sure to exit?").setMessage("If you find this app helpful, please rate us.")
                        .setPositiveButton("Exit",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }

                                }).setNegativeButton("Rate",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rateApp();
                            }
                        }).show();

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each call builds a new Volley queue and posts the three values as form parameters. The reply
     * is handed to sendDataResponse, and network errors are silently dropped.
     */
    public void sendUserData(final String id, final String versionCode, final String usedCount) {
        RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        queue.add(new StringRequest(Request.Method.POST, usageUrl, response -> {
            sendDataResponse(response);
        }, MainActivity::ignoreError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ID", id);
                params.put("appVersionCode", versionCode);
                params.put("appUsedTimeCount", usedCount);

                return params;
            }
        });
    }

    /**
     * Error callback for the usage report; it does nothing.
     */
    private static void ignoreError(VolleyError error) {
    }

    /**
     * Error callback for the version check; it prints the stack trace.
     */
    private static void logError(VolleyError error) {
        error.printStackTrace();
    }

    /**
     * Handles the version check reply. A reply of at most three characters that parses to a number
     * above currentVersionCode opens the update dialog. For example, "76" against 75 shows it,
     * while a non-numeric reply parses to 0 and never does. A null reply becomes "none", whose
     * four characters skip the check.
     */
    private void checkForUpdate(String s) {
        try {
            if (s == null) {
                s = "none";
            }


            int sInt = 0;

            try {
                sInt = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (s.length() <= 3) {
                if (sInt > currentVersionCode) {
                    if (!isFinishing()) {
                        showUpdateDialog("It is recommended to use the latest version. \n\nWhat's New?\n * New features added\n * Various bugs fixed\n * Performance and stability improvements");
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDataResponse(String s) {
        DebugLog.log(admobTag, s);

        if (s == null) {
            s = "none";
        }

        try {
            String strBannerStatus = "0";
            String strBannerMsg;

            if (getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                    || !getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
                strBannerMsg = getString(R.string.admob_enable_msg_main_v20);
            } else {
                strBannerMsg = getString(R.string.admob_enable_msg_pro_v20);
            }

            // Any response resets the limit to "3" unless it carries a third "##" field. For
            // example, "1##Thanks for using##5" gives status "1", that message and limit "5". With
            // fewer than three parts the index throws and is caught. By then the status and
            // message locals may already be set, but the limit stays "3". A third field that is not
            // a whole number is dropped the same way; " 5\n" gives "5".
            adShowLimit = "3";

            // response format: status##message##adShowLimit
            if (s.contains("##")) {
                DebugLog.log(admobTag, s);
                String status2[] = s.split("##");
                strBannerStatus = status2[0];
                strBannerMsg = status2[1];
                adShowLimit = String.valueOf(Integer.parseInt(status2[2].trim()));
            }

            // Only status "1" changes state. Its message is kept when longer than five characters,
            // so "Thanks" (six characters) is stored and "Hi" is not.
            if (strBannerStatus.equalsIgnoreCase("1")) {
                if (strBannerMsg.length() > 5) {
                    message = strBannerMsg;
                }
            } else if (strBannerStatus.equalsIgnoreCase("2")) {
                strBannerMsg.length();
            }
        } catch (Exception e) {
            // malformed responses are ignored
        }
    }

    /**
     * Handles the online translation reply after the meta tag is stripped. "old version" is
     * checked first and opens the update dialog with the reply as its text. A reply containing
     * "Translated" has its prefix removed and is shown, then recorded in history. Anything else,
     * including a null reply turned into "none", shows the not-found message.
     */
    private void handleTranslation(String s) {
        DebugLog.log(logTag, s);
        if (s == null) {
            s = "none";
        }

        avLoadingIndicatorView.setVisibility(View.GONE);

        String reply = s.replace("<meta charset=\"UTF-8\">", "").trim();
        if (reply.contains("old version")) {
            Toast.makeText(getApplicationContext(), "Please download the latest version", Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                showUpdateDialog(reply);
            }
        } else if (reply.contains("Translated")) {

            String translation = reply.replace("Translated Text:", "").trim();

            notFoundText.setVisibility(View.GONE);

            resultLayout.setVisibility(View.VISIBLE);
            contentText.setText(translation);
            currentWord = searchBox.getText().toString().trim();
            loadBookmarkState(currentWord);
        } else {
            Toast.makeText(getApplicationContext(), "An error occured. Please check your internet connection", Toast.LENGTH_SHORT).show();
            notFoundText.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            notFoundText.setText("Sorry! This word or sentence is not found offline. Please check your internet connection so that we can find its meaning online.");
        }

    }

    /**
     * Hides the spinner that fetchTranslation showed, so it does not keep spinning after a failed
     * request.
     */
    private void handleTranslateError(VolleyError error) {
        avLoadingIndicatorView.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Error occurred! Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.action_speech_listener:
                // The speech engine is created lazily. The first use starts the data check, and
                // onActivityResult then creates the engine and speaks.
                if (textToSpeech != null) {
                    speakWord();
                } else {
                    intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    startActivityForResult(intent, ttsRequestCode);
                }
                return true;
            case R.id.action_share:
                shareText();
                return true;
            case R.id.action_copy:
                copyText();
                return true;

            // Bookmarks and history open the same screen with a different category extra. Both use
            // request code 1, so a chosen word comes back to onActivityResult and is searched.
            case R.id.action_favorite:
                intent = new Intent(this, BookmarkActivity.class);
                intent.putExtra("com.zalrefen.bangladictionary.CATEGORY", "bookmark");
                startActivityForResult(intent,1);
                return true;

            case R.id.action_history:
                intent = new Intent(this, BookmarkActivity.class);
                intent.putExtra("com.zalrefen.bangladictionary.CATEGORY", "history");
                startActivityForResult(intent, 1);
                return true;
            case R.id.action_theme:
                if (!isFinishing()) {
                    new ThemeDialog(MainActivity.this).show();
                }
                return true;
            case R.id.action_rate_us:
                showRateDialog();
                return true;

            case R.id.action_contact_us:
                // Opens the privacy policy URL for this package, using the main package's URL when
                // the package is not recognised.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main)) ?
                                getString(R.string.app_1_privacy_policy_main) :
                                getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro)) ?
                                        getString(R.string.app_1_privacy_policy_pro) : getString(R.string.app_1_privacy_policy_main)));
                if (!tryStartActivity(intent)) {
                    Toast.makeText(this, "Could not open any browser, please install a browser app.", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.action_about:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Wordnest App \n \nhttp://www.wordnest.example \n \nContact: info@wordnest.example");
                builder.setTitle("About");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();

                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Returns false only when no activity can handle the intent; any other exception propagates.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts the given ID to dictionaryUrl. The reply goes to checkForUpdate on the main thread,
     * and errors are printed.
     */
    private void checkVersionUpdate(final String id) {

        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(new StringRequest(Request.Method.POST, dictionaryUrl, response -> checkForUpdate(response), MainActivity::logError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ID", id);

                return params;
            }
        });
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8. Input that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(String encodedString) {
        byte[] data = Base64.decode(encodedString, Base64.NO_WRAP);
        return new String(data, StandardCharsets.UTF_8);
    }

    private int cursorPosition(AutoCompleteTextView editText) {
        return editText.getSelectionStart();
    }

    /**
     * Uses the given view's window token, so any view attached to the activity's window works.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public void setupRepository() {
        dbHelper = new DictDatabaseHelper(this);
        initDatabase();
    }

    /**
     * getResourceTypeName throws for values that are not resource ids, such as color ints, and
     * that case returns false. Only ids of type drawable return true.
     */
    public boolean isDrawableResource(int resId) {
        try {
            String resourceType = getResources().getResourceTypeName(resId);
            if (resourceType.equalsIgnoreCase("drawable")) {
                return true;
            }
            return false;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }

    /**
     * Switches to system-keyboard mode: sets the English label, hides the panel and asks for the
     * soft keyboard. It does nothing when the English label is already showing.
     */
    public void updateSearchButton() {
        if (!searchModeButton.getText().toString().equalsIgnoreCase(getString(R.string.keyboard_switch_button_text_en))) {
            searchModeButton.setText(getString(R.string.keyboard_switch_button_text_en));
            keyboardPanel.setVisibility(View.GONE);
            inputMethodManager.showSoftInput(searchBox, 0);
        }
    }

    /**
     * Tries the market scheme first, then the web page for the same package, and shows a toast
     * only when neither can be opened.
     */
    public void openPlayStore(String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        if(!tryStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (!tryStartActivity(intent)) {
                Toast.makeText(this, "Could not open Google Play Store, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders responseJson into the result area. It shows the result layout, hides both keyboards
     * and removes the previous sections. The sentence array sets the main translation text, and
     * the dict array builds one collapsible section per part of speech. Finally the result counts
     * toward the ad limit.
     */
    public void showResult() {
        notFoundText.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        hideKeyboard(MainActivity.this, contentText);
        keyboardPanel.setVisibility(View.GONE);

        resultContainer.setVisibility(View.GONE);
        resultContainer.removeAllViewsInLayout();
        resultContainer.setVisibility(View.VISIBLE);
        resultBuilder.setLength(0);

        // entries that are not encrypted are stored as Base64 with two substituted sequences
        if(!isFreeVersion) {
            responseJson = responseJson.replace("c+q1K4", "k");
            responseJson = responseJson.replace("C9r7k1", "+");
            responseJson = decodeBase64(responseJson);
        }

        // Reached with null only on the free path, for example when a suggestion's blob fails to
        // decode. The method stops here before JSON parsing.
        if (responseJson == null) return;

        try {
            JSONObject jsonObj = new JSONObject(responseJson);

            // The check is a substring test on the raw text. If the word appears but is not a key,
            // getJSONArray throws, and the catch at the end abandons the rest of the rendering.
            if (responseJson.contains("sentences")) {
                JSONArray sentencesJsonArray = jsonObj.getJSONArray("sentences");
                for (int i = 0; i < sentencesJsonArray.length(); i++) {
                    JSONObject dictObj = sentencesJsonArray.getJSONObject(i);
                    String contentStr = dictObj.getString("trans");
                    // getString throws when translit is absent, which ends rendering through the
                    // JSONException catch.
                    dictObj.getString("translit");
                    try {
                        // For a query whose first character is not a Latin letter or digit,
                        // pendingWord replaces the translation and its first letter is
                        // capitalised. For example, "hello" is shown as "Hello".
                        if (pendingWord.length() > 0 && pendingQuery.length() > 0) {
                            String word = pendingQuery.substring(0, 1);
                            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
                            Matcher matcher = pattern.matcher(word);
                            boolean specialCharsFound = matcher.find();

                            if (specialCharsFound) {
                                if (pendingWord.length() > 1) {
                                    pendingWord = pendingWord.substring(0, 1).toUpperCase(Locale.ENGLISH) + pendingWord.substring(1);
                                }
                                contentStr = pendingWord;
                            }
                        }
                    } catch (Exception e) {
                        // keep the translated text
                    }
                    // Cleared after the first sentence, so later sentences and later results keep
                    // their own translations.
                    pendingWord = "";
                    pendingQuery = "";

                    contentText.setText(contentStr);
                    // Each sentence records the search text in history and refreshes the bookmark
                    // icon.
                    currentWord = searchBox.getText().toString().trim();
                    loadBookmarkState(currentWord);
                }
            }

            if(responseJson.contains("dict")) {
                JSONArray dictJsonArray = jsonObj.getJSONArray("dict");

                // Body layouts get ids 0, 1, 2 and so on, and their header bars get 50, 51, 52. A
                // header therefore finds its body by subtracting 50; the header with id 52 toggles
                // dictLayouts[2].
                dictLayouts = new LinearLayout[dictJsonArray.length()];
                LinearLayout[] headerLayouts = new LinearLayout[dictJsonArray.length()];

                for (int i = 0; i < dictJsonArray.length(); i++) {
                    currentDictIndex = i;
                    JSONObject subDictObj = dictJsonArray.getJSONObject(i);
                    String headerWord = subDictObj.getString("pos");
                    // An empty part-of-speech label is shown as "MORE".
                    if (headerWord.length() < 1) {
                        headerWord = "MORE";
                    }

                    dictLayouts[i] = new LinearLayout(MainActivity.this);
                    dictLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    dictLayouts[i].setId(i);

                    headerLayouts[i] = new LinearLayout(MainActivity.this);
                    headerLayouts[i].setId(50 + i);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30));
                    headerLayouts[i].setLayoutParams(layoutParams);
                    headerLayouts[i].setGravity(Gravity.CENTER);

                    LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.collapsible_header_view, null);
                    headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    headerView.setGravity(Gravity.CENTER);

                    TextView headerWordTextView = headerView.findViewById(R.id.header_word);
                    TextView expandIndicatorTextView1 = headerView.findViewById(R.id.teka_chinno_1);
                    TextView expandIndicatorTextView2 = headerView.findViewById(R.id.teka_chinno_2);

                    headerWordTextView.setText(headerWord.toUpperCase(Locale.ENGLISH));
                    headerWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    headerWordTextView.setTextColor(Color.WHITE);
                    expandIndicatorTextView1.setTextColor(Color.WHITE);
                    expandIndicatorTextView2.setTextColor(Color.WHITE);

                    GradientDrawable borderDrawable = new GradientDrawable();
                    borderDrawable.setShape(GradientDrawable.RECTANGLE);
                    borderDrawable.setStroke(1, Color.WHITE);
                    borderDrawable.setColor(headerColor);
                    headerLayouts[i].setBackgroundDrawable(borderDrawable);
                    headerLayouts[i].addView(headerView);

                    headerLayouts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = view.getId() - 50;

                            TextView expandIndicatorTextView1 = view.findViewById(R.id.teka_chinno_1);
                            TextView expandIndicatorTextView2 = view.findViewById(R.id.teka_chinno_2);
                            String expandIndicator = "+";

                            // A click toggles the body's visibility. Both indicators show "-"
                            // after collapsing and "+" after expanding.
                            if (dictLayouts[position].getVisibility() == View.VISIBLE) {
                                dictLayouts[position].setVisibility(View.GONE);
                                expandIndicator = "-";
                            } else {
                                dictLayouts[position].setVisibility(View.VISIBLE);
                            }

                            expandIndicatorTextView1.setText(expandIndicator);
                            expandIndicatorTextView2.setText(expandIndicator);
                        }
                    });

                    resultContainer.addView(headerLayouts[i]);
                    resultContainer.addView(dictLayouts[i]);

                    JSONArray entryJsonArray = subDictObj.getJSONArray("entry");
                    TextView[] textViews = new TextView[entryJsonArray.length()];

                    for (int j = 0; j < entryJsonArray.length(); j++) {
                        JSONObject entryObj = entryJsonArray.getJSONObject(j);
                        String word = entryObj.getString("word");
                        // The headword is bold in the word color and followed by a newline, with
                        // the synonyms on the next line.
                        SpannableString wordSpannable = new SpannableString(word + "\n");
                        wordSpannable.setSpan(new ForegroundColorSpan(fontWordColor), 0, word.length(), 0);
                        wordSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        JSONArray synonymJsonArray = entryObj.getJSONArray("reverse_translation");

                        SpannableStringBuilder synonymStringBuilder = new SpannableStringBuilder();
                        for (int k = 0; k < synonymJsonArray.length(); k++) {
                            String synonymTxt = synonymJsonArray.getString(k);
                            // The first letter of each synonym is capitalised, and every synonym
                            // except the last is followed by ", ".
                            synonymTxt = synonymTxt.substring(0, 1).toUpperCase(Locale.ENGLISH) + synonymTxt.substring(1);

                            String separator = ", ";
                            if (k == synonymJsonArray.length() - 1) separator = "";

                            synonymTxt += separator;
                            SpannableString synonymSpan = new SpannableString(synonymTxt);
                            // On click, the span's own bounds in the text view give the tapped
                            // synonym without its separator. For "Happy, " that is "Happy", which
                            // is then put in the box and searched.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    Spanned spannable = (Spanned) ((TextView) view).getText();
                                    int start = spannable.getSpanStart(this);
                                    int end = spannable.getSpanEnd(this);
                                    searchBox.setText(spannable.subSequence(start, end) + "  ");
                                    searchWord();
                                }
                            };
                            // Only the word part is clickable, while the color covers the
                            // separator too.
                            synonymSpan.setSpan(clickableSpan, 0, synonymTxt.length() - separator.length(), 0);
                            synonymSpan.setSpan(new ForegroundColorSpan(fontSynonymColor), 0, synonymTxt.length(), 0);
                            synonymStringBuilder.append(synonymSpan);
                        }

                        textViews[j] = new TextView(MainActivity.this);
                        textViews[j].setBackgroundResource(R.drawable.rctngl_lght_ylo_bdr_gry);
                        textViews[j].setTypeface(typeface);
                        textViews[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        // LinkMovementMethod is what lets taps reach the ClickableSpans.
                        textViews[j].setMovementMethod(LinkMovementMethod.getInstance());
                        textViews[j].setText(TextUtils.concat(wordSpannable, synonymStringBuilder), TextView.BufferType.SPANNABLE);
                        dictLayouts[i].addView(textViews[j]);
                    }
                }
            }

            // Limits "0" and "100" skip counting. With any other limit, the counter rises to the
            // limit and the next result resets it and ends the session. With limit "3", the
            // counter goes 1, 2, 3 and the fourth result calls onSessionEnd, so every fourth
            // result triggers it.
            if (adShowLimit.equalsIgnoreCase("0") || adShowLimit.equalsIgnoreCase("100")) {
                return;
            }
            if (adCounter >= Integer.parseInt(adShowLimit)) {
                adCounter = 0;
                onSessionEnd();
            } else {
                adCounter++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then creates and opens the database on the thread
     * pool. Afterwards it dismisses the dialog and saves the version code when it changed. That
     * save writes spAppVersionCode for the first time on a new install, and onCreate's first-run
     * check depends on it.
     */
    private void initDatabase() {
        class DatabaseInitializationTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("Please wait... \nInitializing for the first time...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The database is created before it is opened. A failure is only printed, and
                    // initialisation still counts as done.
                    dbHelper.createDatabase();
                    dbHelper.openDatabase();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (savedVersionCode != currentVersionCode) {
                    saveVersionCode();
                }
            }
        }

        DatabaseInitializationTask databaseInitializationTask = new DatabaseInitializationTask();
        databaseInitializationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks the lowercased word up on a worker thread. A non-null entry is shown by showResult.
     * Null means the word is not stored locally: the text is sent for online translation, the
     * keyboard is hidden and the old sections are removed.
     */
    void lookupWord(String word) {
        class WordLookupTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                return dbHelper.lookupWord(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Set on both paths, so after a miss responseJson holds null.
                responseJson = result;
                if (result != null) {
                    showResult();
                } else {
                    // not found offline, translate online
                    translateInput();
                    hideKeyboard(MainActivity.this, contentText);
                    resultContainer.setVisibility(View.GONE);
                    resultContainer.removeAllViewsInLayout();
                    resultContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        new WordLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
    }

    /**
     * Shares "query :: translation", or only the translation when the box is empty. Nothing is
     * shared while the result text is empty.
     */
    public void shareText() {
        String query = searchBox.getText().toString().trim();
        String strContentText = contentText.getText().toString().trim();

        String prefix = query;

        if (prefix.length() > 0) {
            prefix = query + " :: ";
        }

        if (strContentText.length() < 1) {
            Toast.makeText(getApplicationContext(), "No text to share", Toast.LENGTH_SHORT).show();
        } else {
            String strShareBody = prefix + strContentText;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared by Wordnest App");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, strShareBody);

            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    }

    /**
     * Compares the milliseconds since adsDisableTime with the ads_disable_hours string parsed as a
     * long. When the elapsed time is larger, the notice is shown, the disable button appears only
     * for the main package, hiding is scheduled after 30 seconds, and the method returns true.
     * Otherwise the banner is destroyed and the method returns false. A disable time of 0 makes
     * the elapsed time the full current time, so ads are shown. A parse failure returns false.
     */
    public boolean shouldShowAd() {
        try {
            long currentTimeInMillis = System.currentTimeMillis();

            if ((currentTimeInMillis - adsDisableTime) > Long.parseLong(getString(R.string.ads_disable_hours))) {

                adsNotice.setVisibility(View.VISIBLE);

                if (ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.app_package_main))) {
                    disableAdsButton.setVisibility(View.VISIBLE);
                }

                handler.postDelayed(hideAdsRunnable, 30000);

                return true;
            }

            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            DebugLog.log(logTag, "shouldShowAd - Exception ::: " + e);
            return false;
        }
        return false;
    }

    /**
     * Simple alert whose Ok button only dismisses it.
     */
    public void showAlert(final String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                })
                .show();

    }

    /**
     * Download opens updateUrl in a browser, with a toast when none is available; Later only
     * dismisses.
     */
    public void showUpdateDialog(final String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("New Update Available !")
                .setMessage(message)
                .setPositiveButton("Download Now", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                        openURL.setData(Uri.parse(updateUrl));
                        if(!tryStartActivity(openURL))
                            Toast.makeText(getApplicationContext(), "No browser found. Please install a web browser.", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).show();

    }

    /**
     * Speaks the trimmed search text rather than the translation. QUEUE_FLUSH drops anything still
     * being spoken.
     */
    public void speakWord() {
        try {
            if (textToSpeech != null) {
                String query = searchBox.getText().toString().trim();

                if (query.length() > 0) {
                    Toast.makeText(getApplicationContext(), query, Toast.LENGTH_SHORT).show();
                    textToSpeech.speak(query, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    Toast.makeText(getApplicationContext(), "No text to pronounce", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Sorry! Unable to process at this moment...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trims and lowercases with the English locale, so "  Apple " is looked up as "apple". An
     * empty box only shows a toast.
     */
    public void searchWord() {
        String word = searchBox.getText().toString().trim();
        if (word.length() > 0) {
            lookupWord(word.toLowerCase(Locale.ENGLISH));
        } else {
            Toast.makeText(this, "Please type any word first", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the spinner in the header color and posts the text, both language codes and the app
     * version. The reply goes to handleTranslation and errors go to handleTranslateError, and both
     * hide the spinner.
     */
    public void fetchTranslation(final String text, final String sourceLanguage, final String targetLanguage) {
        RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        avLoadingIndicatorView.setIndicatorColor(headerColor);
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        queue.add(new StringRequest(Request.Method.POST, translateUrl, response -> handleTranslation(response), this::handleTranslateError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("q", text);
                params.put("sl", sourceLanguage);
                params.put("tl", targetLanguage);
                params.put("AppVersionCode", String.valueOf(MainActivity.currentVersionCode));

                return params;
            }
        });
    }

    /**
     * By default the source is gaj_en and the target depends on the package. Text whose first
     * character is not a Latin letter or digit gets the two codes swapped. Text over the
     * 150-character limit shows an alert instead of being sent, and empty text sends nothing, so
     * no spinner appears.
     */
    public void translateInput() {
        String query = searchBox.getText().toString().trim(), sourceLanguage = getString(R.string.gaj_en), targetLanguage;

        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                || !getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            targetLanguage = getString(R.string.en_to_bn);
        } else {
            targetLanguage = getString(R.string.en_to_bn2);
        }

        if (query.length() > maxTranslateChars) {
            if (!isFinishing()) {
                showAlert("Sorry! You have typed " + query.length() + " characters. We are unable to translate more than " + maxTranslateChars + " characters.");
                return;
            }
        }

        if (query.length() > 0) {
            String firstChar = query.substring(0, 1);
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(firstChar);
            boolean specialCharsFound = matcher.find();

            // text not starting with a latin letter or digit is translated the other way round
            if (specialCharsFound) {
                targetLanguage = getString(R.string.gaj_en);
                if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                        || !getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
                    sourceLanguage = getString(R.string.en_to_bn);
                } else {
                    sourceLanguage = getString(R.string.en_to_bn2);
                }
            }

            fetchTranslation(query, sourceLanguage, targetLanguage);

        }
    }

    /**
     * Writes synchronously. setDefault calls it right after clearing preferences, so the version
     * code survives the reset.
     */
    public void saveVersionCode() {
        prefsEditor.putInt("spAppVersionCode", currentVersionCode);
        prefsEditor.commit();
    }

    public void rateApp() {
        openPlayStore(getPackageName());
    }

    /**
     * The main package hides the second button and its question, leaving only the close button.
     * Closing the dialog also calls disableAds. The yes button opens the store page of
     * app_package_7_r only in the pro package.
     */
    public void showRateDialog() {
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_rate_dlg, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        Button closeButton = dialogView.findViewById(R.id.close_button);
        Button yesButton = dialogView.findViewById(R.id.ostochai_button);
        TextView rateQuestionText = dialogView.findViewById(R.id.teka_hinno_4);

        if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))) {
            yesButton.setVisibility(View.GONE);
            rateQuestionText.setVisibility(View.GONE);
        } else if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
            yesButton.setVisibility(View.VISIBLE);
            rateQuestionText.setVisibility(View.VISIBLE);
        }

        int colorPrimary = Color.parseColor("#009688");

        closeButton.setBackgroundColor(colorPrimary);
        yesButton.setBackgroundColor(colorPrimary);

        closeButton.setTextColor(Color.parseColor("#ffffff"));
        yesButton.setTextColor(Color.parseColor("#ffffff"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAds();

                alertDialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                        && getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
                    openPlayStore(getString(R.string.app_package_7_r));
                }

                alertDialog.dismiss();
            }
        });


        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Stores the current time, reloads it into adsDisableTime and runs shouldShowAd again. With
     * the elapsed time near zero, that call destroys the banner.
     */
    public void disableAds() {
        try {
            prefsEditor.putLong("adsDisableTime", System.currentTimeMillis());
            prefsEditor.commit();

            adsDisableTime = prefs.getLong("adsDisableTime", adsDisableTime);

            shouldShowAd();

            Toast.makeText(this, "Ads have been disabled", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            DebugLog.log(logTag, "disableAds - Exception ::: " + e);
        }
    }

    /**
     * Empty hook. showResult calls it when adCounter reaches the limit, and onDestroy calls it for
     * the "100" limit.
     */
    public void onSessionEnd() {
    }

    /**
     * Click handler for the on-screen keys. Character keys insert their tag text at the selection
     * start, after first deleting any selected range, so typing over "ab" selected in "xaby" gives
     * "x" plus the key plus "y". The comma key inserts its tag followed by a space. Any exception,
     * for example from a key without a tag, is ignored.
     */
    public void keyboardClick(View view) {

        try {
            int start = searchBox.getSelectionStart();
            int end = searchBox.getSelectionEnd();

            switch (view.getId()) {
                case R.id.key_keymap:
                    startActivity(new Intent(this, keymap.class));
                    break;

                case R.id.return_button:
                    searchBox.getText().insert(start, "\n");
                    break;

                case R.id.space1:
                case R.id.space2:
                case R.id.space3:
                    searchBox.getText().insert(start, " ");
                    break;
                case R.id.backspace:
                case R.id.backspace_visibile:
                    deleteCharacter();
                    break;

                case R.id.key_comma:
                    lastKeyValue = view.getTag().toString();
                    searchBox.getText().insert(start, lastKeyValue + " ");
                    break;

                case R.id.menu_toggle:
                case R.id.menu_toggle_visible:
                    toggleFullMenu();
                    break;

                default:

                    lastKeyValue = view.getTag().toString();

                    if (end > start) {
                        deleteCharacter();
                    }
                    searchBox.requestFocus();
                    searchBox.getText().insert(start, lastKeyValue);
                    break;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Tag text of the last character or comma key pressed.
     */
    String lastKeyValue;

    /**
     * Deletes the selected range and keeps the cursor at its start. With no selection it deletes
     * the one char before the cursor, so a cursor at position 0 or an empty box changes nothing.
     */
    public void deleteCharacter() {
        int start = searchBox.getSelectionStart();
        int end = searchBox.getSelectionEnd();

        try {
            if (searchBox.getText().length() >= 1) {
                if ((end - start) > (0)) {
                    searchBox.getText().delete(start, end);
                    searchBox.setSelection(start);
                } else if (start > 0) {
                    searchBox.getText().delete(cursorPosition(searchBox) - 1, cursorPosition(searchBox));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The visibility of key_c is used as the state. When it is visible, 13 consonant and conjunct
     * keys are hidden and 13 vowel-sign keys are shown, and the toggle label becomes morvukto_en.
     * Otherwise the swap is reversed and the label becomes songkochito_en.
     */
    public void toggleFullMenu() {

        Button menuToggle = keyboardView.findViewById(R.id.menu_toggle);

        if (keyboardView.findViewById(R.id.key_c).getVisibility() == View.VISIBLE) {
            keyboardView.findViewById(R.id.key_c).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.margin_button).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_j).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_k).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_l).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_m).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_n).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_w).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_x).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_chandra).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_conjunct_ho).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_conjunct_shri).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_conjuct_k).setVisibility(View.GONE);

            keyboardView.findViewById(R.id.key_matra_i).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_u).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_ri).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_ii).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_aa).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_uu).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_ai).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_au).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_virama).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_o).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_matra_e).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_visarga).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_anusvara).setVisibility(View.VISIBLE);

            menuToggle.setText(getString(R.string.morvukto_en));
        } else {
            keyboardView.findViewById(R.id.key_c).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.margin_button).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_j).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_k).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_l).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_m).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_n).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_w).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_x).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_chandra).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_conjunct_ho).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_conjunct_shri).setVisibility(View.VISIBLE);
            keyboardView.findViewById(R.id.key_conjuct_k).setVisibility(View.VISIBLE);

            keyboardView.findViewById(R.id.key_matra_i).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_u).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_ri).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_ii).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_aa).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_uu).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_ai).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_au).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_virama).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_o).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_matra_e).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_visarga).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.key_anusvara).setVisibility(View.GONE);

            menuToggle.setText(getString(R.string.songkochito_en));
        }
    }

    /**
     * Layout click handler that empties the search box.
     */
    public void clearAllText(View view) {
        searchBox.setText("");
    }

    /**
     * Theme dialog handler. The parent's toString text, which includes its id name, routes
     * header-color swatches and background-color swatches; every other view is matched by id.
     * Swatch tags must be color strings that Color.parseColor accepts, such as "#FF5722". These
     * paths update ThemeDialog's static views, so the dialog must already be showing.
     */
    public void chooseBackground(View view) {
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (view.getParent().toString().contains("primarycolorLayout")) {
            headerColor = Color.parseColor(view.getTag().toString());
            prefsEditor.putInt("headerColor", headerColor);
            prefsEditor.commit();
            actionBar.setBackgroundDrawable(new ColorDrawable(headerColor));
            actionBar.hide();
            actionBar.show();
        } else if (view.getParent().toString().contains("palettecolorLayout")) {
            backgroundColor = Color.parseColor(view.getTag().toString());
            contentLayout.setBackgroundColor(backgroundColor);
            prefsEditor.putInt("backgroundResId", backgroundColor);
            prefsEditor.commit();
            ThemeDialog.backgroundLayout.setBackgroundColor(backgroundColor);
        } else {
            switch (view.getId()) {
                case R.id.backgroundv1:
                    backgroundColor = R.drawable.backgroundv1;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.bdrulezlogo:
                    backgroundColor = R.drawable.bdrulezlogo;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.chandra:
                    backgroundColor = R.drawable.chandra;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.mobile:
                    backgroundColor = R.drawable.mobile;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.ocean_underwater_background:
                    backgroundColor = R.drawable.ocean_underwater_background;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.tesco_image:
                    backgroundColor = R.drawable.tesco_image;
                    contentLayout.setBackgroundResource(backgroundColor);
                    prefsEditor.putInt("backgroundResId", backgroundColor);
                    prefsEditor.commit();
                    ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    break;

                case R.id.setDefault:
                    // Wipes every preference, including the launch count, isNew, the ad-disable
                    // time and the a1/a2 values, which onCreate reseeds on the next launch.
                    // Defaults are then reapplied in memory and to the visible views.
                    prefsEditor.clear().commit();

                    saveVersionCode();

                    headerColor = Color.parseColor("#009688");
                    backgroundColor = Color.parseColor("#E8EAF6");
                    fontWordColor = Color.parseColor("#000000");
                    fontSynonymColor = Color.parseColor("#4DB6AC");
                    fontSize = 17;

                    actionBar.setBackgroundDrawable(new ColorDrawable(headerColor));
                    actionBar.hide();
                    actionBar.show();

                    if (isDrawableResource(backgroundColor)) {
                        contentLayout.setBackgroundResource(backgroundColor);
                        ThemeDialog.backgroundLayout.setBackgroundResource(backgroundColor);
                    } else {
                        contentLayout.setBackgroundColor(backgroundColor);
                        ThemeDialog.backgroundLayout.setBackgroundColor(backgroundColor);
                    }

                    ThemeDialog.titleView.setTextColor(fontWordColor);
                    ThemeDialog.subtitleView.setTextColor(fontSynonymColor);
                    ThemeDialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.sizeView.setText(fontSize + "");

                    contentText.setTextColor(fontWordColor);
                    notFoundText.setTextColor(fontWordColor);

                    break;

                case R.id.colorACiktomoKhoyer:
                    ColorPickerDialog colorPickerDialogA = new ColorPickerDialog(this, headerColor,
                            new ColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    headerColor = color;

                                    prefsEditor.putInt("headerColor", color);
                                    prefsEditor.commit();

                                    actionBar.setBackgroundDrawable(new ColorDrawable(headerColor));
                                    actionBar.hide();
                                    actionBar.show();
                                }
                            });
                    colorPickerDialogA.show();
                    break;

                case R.id.color:
                    // When the background is a drawable, the picker starts at red, since a
                    // resource id is not a color.
                    int col = backgroundColor;

                    if (isDrawableResource(backgroundColor)) {
                        col = Color.RED;
                    }

                    ColorPickerDialog colorPickerDialogB = new ColorPickerDialog(this, col,
                            new ColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    backgroundColor = color;
                                    contentLayout.setBackgroundColor(backgroundColor);
                                    prefsEditor.putInt("backgroundResId", backgroundColor);
                                    prefsEditor.commit();
                                    ThemeDialog.backgroundLayout.setBackgroundColor(backgroundColor);
                                }
                            });
                    colorPickerDialogB.show();
                    break;

                case R.id.bornoGcar:
                    ColorPickerDialog colorPickerDialogC1 = new ColorPickerDialog(this, fontWordColor,
                            new ColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    fontWordColor = color;
                                    prefsEditor.putInt("fontWordColor", color);
                                    prefsEditor.commit();
                                    ThemeDialog.titleView.setTextColor(color);

                                    contentText.setTextColor(fontWordColor);

                                    notFoundText.setTextColor(fontWordColor);
                                }
                            });
                    colorPickerDialogC1.show();
                    break;

                case R.id.bornoGcar2:
                    ColorPickerDialog colorPickerDialogC2 = new ColorPickerDialog(this, fontSynonymColor,
                            new ColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    fontSynonymColor = color;
                                    prefsEditor.putInt("fontSynonymColor", color);
                                    prefsEditor.commit();
                                    ThemeDialog.subtitleView.setTextColor(color);
                                }
                            });
                    colorPickerDialogC2.show();
                    break;

                case R.id.fontSizeJaw:
                    // Keeps the size at 10 sp or more, so a press at 10 only shows a toast. The
                    // theme dialog's preview updates at once, and entry views use the new size
                    // from the next showResult.
                    if (fontSize - 1 < 10) {
                        Toast.makeText(this, "Minimum font size has been set", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    fontSize--;
                    prefsEditor.putInt("fontSize", fontSize);
                    prefsEditor.commit();
                    ThemeDialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.sizeView.setText(fontSize + "");

                    break;

                case R.id.fontSizeKom:
                    // Keeps the size at 100 sp or less.
                    if (fontSize + 1 > 100) {
                        Toast.makeText(this, "Maximum font size has been set", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    fontSize++;
                    prefsEditor.putInt("fontSize", fontSize);
                    prefsEditor.commit();
                    ThemeDialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    ThemeDialog.sizeView.setText(fontSize + "");

                    break;

                default:
                    break;
            }
        }
    }

    ImageButton bookmarkButton;

    /**
     * Adds or removes the current word, with its first letter capitalised, and the shown
     * translation in the bookmark category. The button's tag decides the action. Nothing happens
     * before any result has set currentWord.
     */
    public void addRemoveBookmark(View view) {
        if (currentWord.length() < 1) return;
        String word = currentWord;
        word = word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1);

        String meaning = contentText.getText().toString().trim();
        if ((Integer) bookmarkButton.getTag() == unbookmarkedIconId) {
            bookmarkDatabaseHelper.insertBookmark(new StringPair(word, meaning), bookmarkCategory);
            bookmarkButton.setTag(bookmarkedIconId);
            bookmarkIcon.setColorFilter(headerColor, PorterDuff.Mode.MULTIPLY);
            bookmarkButton.setImageDrawable(bookmarkIcon);
            Toast.makeText(getApplicationContext(), "Added to " + getString(R.string.action_favorite), Toast.LENGTH_SHORT).show();
        } else if ((Integer) bookmarkButton.getTag() == bookmarkedIconId) {
            bookmarkDatabaseHelper.deleteBookmark(new StringPair(word, meaning), bookmarkCategory);
            bookmarkButton.setImageResource(unbookmarkedIconId);
            bookmarkButton.setTag(unbookmarkedIconId);
            Toast.makeText(getApplicationContext(), "Removed from " + getString(R.string.action_favorite), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Captures the shown translation on the main thread before the background work. In the
     * background it checks whether the word is bookmarked and re-adds it to history with a
     * capitalised first letter. Finally it sets the button's icon and tag to match. An empty word
     * makes substring throw inside the try, so the history insert is skipped and the button shows
     * unbookmarked.
     */
    void loadBookmarkState(String query) {
        class bookmarkQueryAsyncTask extends AsyncTask<String, Void, Boolean> {

            String meaning = "";
            @Override
            protected void onPreExecute() {
                meaning = contentText.getText().toString().trim();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                String word = params[0];
                boolean isBookmarked = false;

                try {
                    isBookmarked = bookmarkDatabaseHelper.existsBookmark(word, bookmarkCategory);

                    // move the word to the top of the history
                    if (bookmarkDatabaseHelper.existsBookmark(word, historyCategory)) {
                        bookmarkDatabaseHelper.deleteBookmark(new StringPair(word), historyCategory);
                    }

                    word = word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1);

                    bookmarkDatabaseHelper.insertBookmark(new StringPair(word, meaning), historyCategory);
                } catch (Exception e) {
                    DebugLog.log(logTag, "bookmarkQueryAsyncTask.doInBackground - Exception ::: " + e);
                }
                return isBookmarked;
            }

            @Override
            protected void onPostExecute(Boolean isBookmarked) {
                super.onPostExecute(isBookmarked);
                if (isBookmarked) {
                    bookmarkButton.setTag(bookmarkedIconId);
                    bookmarkIcon.setColorFilter(headerColor, PorterDuff.Mode.MULTIPLY);
                    bookmarkButton.setImageDrawable(bookmarkIcon);
                } else {
                    bookmarkButton.setImageResource(unbookmarkedIconId);
                    bookmarkButton.setTag(unbookmarkedIconId);
                }
            }
        }
        bookmarkQueryAsyncTask task = new bookmarkQueryAsyncTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    /**
     * Copies "query :: translation", or only the translation when the box is empty, to the
     * clipboard. Empty result text copies nothing.
     */
    public void copyText() {
        String query = searchBox.getText().toString().trim();
        String strContentText = contentText.getText().toString().trim();
        String prefix = query;

        if (prefix.length() > 0) {
            prefix = query + " :: ";
        }

        if (strContentText.length() < 1) {
            Toast.makeText(getApplicationContext(), "No text to copy", Toast.LENGTH_SHORT).show();
        } else {
            String strShareBody = prefix + strContentText;

            ClipboardManager clipboard = (ClipboardManager) ActivityHolder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", strShareBody);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getApplicationContext(), "Text copied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Layout click handler for the translate button.
     */
    public void translate(View view) {
        searchWord();
    }

    /**
     * Layout click handler that switches the input mode.
     */
    public void changeEnBn(View view) {
        toggleKeyboard();
    }

    /**
     * Toggles the mode that the button label encodes. Leaving English mode sets the package's
     * on-screen label, shows the panel and hides the soft keyboard. Returning to English mode
     * reverses all three.
     */
    public void toggleKeyboard() {
        if (searchModeButton.getText().toString().equalsIgnoreCase(getString(R.string.keyboard_switch_button_text_en))) {
            if(getPackageName().equalsIgnoreCase(getString(R.string.app_package_main))
                    || !getPackageName().equalsIgnoreCase(getString(R.string.app_package_pro))) {
                searchModeButton.setText(getString(R.string.keyboard_switch_button_text_bn));
            } else {
                searchModeButton.setText(getString(R.string.keyboard_switch_button_text_bn2));
            }

            keyboardPanel.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(
                    searchBox.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        } else {
            searchModeButton.setText(getString(R.string.keyboard_switch_button_text_en));
            keyboardPanel.setVisibility(View.GONE);
            inputMethodManager.showSoftInput(searchBox, 0);
        }
    }

    /**
     * Sets the keyboard button area's height in dp by screen density, defaulting to 172 dp. For
     * example, xxhdpi uses 190 dp, which at density 3.0 is 570 px.
     */
    public void adjustKeyboardHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;

        int extraHeight = 172;

        switch (dpi) {
            case DisplayMetrics.DENSITY_TV:
                extraHeight = 220;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                extraHeight = 180;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                extraHeight = 190;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                extraHeight = 210;
                break;
        }

        LinearLayout buttonLayout = keyboardView.findViewById(R.id.button_layout);
        ViewGroup.LayoutParams buttonLayoutParams = buttonLayout.getLayoutParams();
        buttonLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraHeight, getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest pixel. For example, 30 dp at density 2.625 is 78.75, which becomes 79
     * px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Acts only in the main package. It opens the messenger link and, if starting that activity
     * throws, opens the web link instead.
     */
    public void fbMessengerDictionary(View view) {
        if (ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.app_package_main))) {
            try {
                Uri uri = Uri.parse("fb-messenger://user/" + "YOUR_FACEBOOK_PAGE_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                Uri uri = Uri.parse("https://m.me/" + "YOUR_FACEBOOK_PAGE_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Returns 0 when the package info cannot be read, after logging the error.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            DebugLog.log(logTag, "getVersion - " + e);
        }
        return versionCode;
    }
}
