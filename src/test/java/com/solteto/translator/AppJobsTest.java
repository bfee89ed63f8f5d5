/*
 * Drives each user-facing flow of InputSubmitActivity under Robolectric against StubServer, which
 * is started once for the class and stopped at the end. Connectivity is set through a sticky
 * broadcast before the activity is built. Results are then polled with waitFor, which idles the
 * main looper so that messages posted from other threads run. The helpers build on each other:
 * launch sends the connected broadcast and builds the activity, start also waits for the language
 * list, and translate types, clicks and waits. Tests that stop the server restart it in a finally
 * block so that later tests still find it.
 */
package com.solteto.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solteto.translator.model.TranslatorDBAdapter;
import com.solteto.translator.model.TranslatorModel;
import com.solteto.translator.util.FileUtilMGR;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** One test for each of the app's jobs, with the stub server answering and Robolectric as host. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * These are menu item ids for clickMenuItem; they work only while they match the ids
     * InputSubmitActivity gives its options menu.
     */
    private static final int SEND_SMS = 1, SEND_EMAIL = 2, GET_INFO = 3, HISTORY = 4;
    /**
     * Static so that the class hooks and the tests that restart the server share it. Each restart
     * reassigns this field, so stopServer stops the latest instance.
     */
    private static HttpServer server;
    /**
     * Kept so that tests can drive pause, resume and destroy themselves, as
     * inputSurvivesPauseAndScratchFilesAreCleared does.
     */
    private ActivityController<InputSubmitActivity> controller;
    private InputSubmitActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The system's sticky connectivity broadcast, delivered when the main looper next idles. */
    private static void sendConnectivity(boolean none) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, none);
        // Sticky, so a receiver that registers later still gets this last state when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    private static void connectivity(boolean none) {
        sendConnectivity(none);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the app's worker threads have posted what makes done true. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give roughly five seconds, plus idle time, before the check below
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Makes a timeout fail the test rather than let the following asserts run against a
        // half-loaded screen.
        assertTrue(done.getAsBoolean());
    }

    private void launch() {
        connectivity(false);
        // setup runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(InputSubmitActivity.class).setup();
        activity = controller.get();
    }

    private void start() throws InterruptedException {
        launch();
        // The translate button stays disabled and shows the loading string until the language list
        // arrives, so this waits for that.
        waitFor(() -> view(R.id.translate).isEnabled());
    }

    private TextView view(int id) {
        // Buttons pass this cast, since Button extends TextView.
        return (TextView) activity.findViewById(id);
    }

    private String translate(String text) throws InterruptedException {
        view(R.id.textToTranslate).setText(text);
        view(R.id.translate).performClick();
        // The result is read only once the button is enabled again; the tests treat this as the
        // sign that the answer has been shown.
        waitFor(() -> view(R.id.translate).isEnabled());
        return view(R.id.translationResult).getText().toString();
    }

    /** AlertDialog hands its button clicks on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextToSpeech readyEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is invoked here by hand with SUCCESS. The spoken-text checks come
        // after this call, so they see whatever the app speaks once the engine reports ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void startShowsCustomTitleOverInputScreen() {
        launch();
        assertEquals("TTS Translator", view(R.id.title).getText().toString());
        assertTrue(activity.findViewById(R.id.logo).isShown());
        assertTrue(activity.findViewById(R.id.icon).isShown());
        assertTrue(activity.findViewById(R.id.inputSubmit).isShown());
    }

    @Test
    public void languageListFillsSpinnerAndSelectsPair() throws Exception {
        connectivity(false);
        // Only create and start run, so the loading label and the disabled button can be checked
        // before resume.
        controller = Robolectric.buildActivity(InputSubmitActivity.class).create().start();
        activity = controller.get();
        assertEquals(activity.getString(R.string.loading), view(R.id.translate).getText().toString());
        assertFalse(view(R.id.translate).isEnabled());
        controller.resume().visible();
        waitFor(() -> view(R.id.translate).isEnabled());
        Spinner spinner = (Spinner) activity.findViewById(R.id.dataSpinner);
        // The served list holds four pairs; position 0 is "English to French", with langData
        // "en|fr".
        assertEquals(4, spinner.getCount());
        assertEquals("English to French", spinner.getItemAtPosition(0).toString());
        assertEquals("en|fr", TranslatorModel.getInstance().getSelectedTranslation().langData);
        spinner.setSelection(2);
        // A spinner hands on a selection change through the main looper, so the model updates only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en|de", TranslatorModel.getInstance().getSelectedTranslation().langData);
    }

    @Test
    public void languageListFailureIsShownAndFetchedAgain() throws Exception {
        // With the server down, the language fetch fails and the noConnection toast appears while
        // the button stays disabled.
        server.stop(0);
        try {
            launch();
            waitFor(() -> activity.getString(R.string.noConnection).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(view(R.id.translate).isEnabled());
        } finally {
            server = StubServer.start();
        }
        // A fresh connected broadcast alone is expected to fetch the list again, now that the
        // server is back.
        connectivity(false);
        waitFor(() -> view(R.id.translate).isEnabled());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.dataSpinner)).getCount());
    }

    @Test
    public void translateShowsAndStoresResult() throws Exception {
        start();
        // An empty input gives the word_phrase toast and leaves the result empty.
        view(R.id.translate).performClick();
        assertEquals(activity.getString(R.string.word_phrase), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.translationResult).getText().toString().isEmpty());

        assertEquals("bonjour monde", translate("hello world"));
        view(R.id.textToTranslate).setText("thank you");
        // The keyboard's Done action translates as well; "thank you" comes back word by word as
        // "merci vous".
        view(R.id.textToTranslate).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> view(R.id.translationResult).getText().toString().equals("merci vous"));

        // A second adapter on the same database name sees the rows the activity stored. fromLang
        // and toLang are the two halves of the pair "English to French".
        TranslatorDBAdapter db = new TranslatorDBAdapter(activity).open();
        Cursor c = db.fetchAllTranslations();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("English", c.getString(c.getColumnIndexOrThrow("fromLang")));
        assertEquals("French", c.getString(c.getColumnIndexOrThrow("toLang")));
        assertEquals("hello world", c.getString(c.getColumnIndexOrThrow("translationInput")));
        assertEquals("bonjour monde", c.getString(c.getColumnIndexOrThrow("translationResult")));

        server.stop(0);
        try {
            // The input still holds "thank you". With the server down, the answer is the
            // noConnection toast, and the button label returns to the translate string.
            view(R.id.translate).performClick();
            waitFor(() -> view(R.id.translate).isEnabled());
            assertEquals(activity.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.translate), view(R.id.translate).getText().toString());
        } finally {
            server = StubServer.start();
        }
    }

    @Test
    public void speakUsesTargetLocaleAndChecksVolumeOnce() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 3 before launch. After the dialog's positive button it is still 3.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start();
        assertEquals("bon été", translate("good summer"));
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(volume.isShowing());
        click(volume, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        TextToSpeech tts = readyEngine();
        // The result "bon été" is spoken without accents. The locale pairs the target language fr
        // with the pair's country code FR.
        assertEquals("bon ete", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("fr", "FR"), shadowOf(tts).getCurrentLanguage());
        view(R.id.replay).performClick();
        // Replay speaks the same result again, making two spoken entries.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        translate("hello");
        // After a second translation the first dialog stays closed, and the engine used for the
        // first result has been shut down.
        assertFalse(volume.isShowing());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void clearEmptiesInput() throws Exception {
        start();
        view(R.id.textToTranslate).setText("hello");
        view(R.id.clearBtn).performClick();
        assertEquals("", view(R.id.textToTranslate).getText().toString());
    }

    @Test
    public void offlineDisablesInputAndMenu() throws Exception {
        start();
        view(R.id.textToTranslate).setText("hello");
        // connectivity drops while the translation is on its way; its answer is dropped
        sendConnectivity(true);
        view(R.id.translate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeps while the looper has nothing to run, that is until the translation's answer has
        // been posted, for up to five seconds. The next idle then runs the answer against the
        // offline state.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        String noConnection = activity.getString(R.string.noConnection);
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
        // The input field shows the noConnection text instead of the dropped answer.
        assertEquals(noConnection, view(R.id.textToTranslate).getText().toString());
        assertFalse(view(R.id.textToTranslate).isEnabled());
        assertFalse(view(R.id.clearBtn).isEnabled());
        assertFalse(view(R.id.translate).isEnabled());
        // false means the activity did not handle the history item while offline, and no activity
        // was started.
        assertFalse(shadowOf(activity).clickMenuItem(HISTORY));
        assertNull(shadowOf(activity).getNextStartedActivity());

        connectivity(false);
        waitFor(() -> view(R.id.translate).isEnabled());
        assertTrue(view(R.id.textToTranslate).isEnabled());
        assertTrue(view(R.id.clearBtn).isEnabled());
        // Back online, the inputs are enabled again and a translation goes through.
        assertEquals("bonjour", translate("hello"));
    }

    @Test
    public void smsSendsConvertedResultToPickedContact() throws Exception {
        start();
        // The item is handled, but without a result only the noTranslation toast appears.
        assertTrue(shadowOf(activity).clickMenuItem(SEND_SMS));
        assertEquals(activity.getString(R.string.noTranslation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        translate("summer coffee");
        shadowOf(activity).clickMenuItem(SEND_SMS);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());

        Uri contact = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
        // Answers the activity's query for the picked contact: moveToFirst succeeds, every column
        // reads "5551234", and close does nothing.
        shadowOf(activity.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "5551234";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto://5551234"), sms.getData());
        // The SMS body is the translation with its accents removed.
        assertEquals("ete cafe", sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailOpensChooserWithResult() throws Exception {
        start();
        assertTrue(shadowOf(activity).clickMenuItem(SEND_EMAIL));
        assertEquals(activity.getString(R.string.noTranslation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        translate("hello world");
        shadowOf(activity).clickMenuItem(SEND_EMAIL);
        // The send intent is wrapped in a chooser. Its text is the result as shown, "bonjour
        // monde".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("bonjour monde", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoIconAndMenuOpenInfoPage() throws Exception {
        start();
        activity.findViewById(R.id.icon).performClick();
        // The intent from the icon is kept to build InfoActivity below; the one from the menu is
        // checked for its target class.
        Intent fromIcon = shadowOf(activity).getNextStartedActivity();
        assertTrue(shadowOf(activity).clickMenuItem(GET_INFO));
        Intent fromMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), fromMenu.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, fromIcon).setup().get();
        // The page address comes from the string infohtml, here a file in the app's assets.
        assertEquals("file:///android_asset/info.html",
            shadowOf((WebView) info.findViewById(R.id.wv1)).getLastLoadedUrl());
    }

    @Test
    public void historyDeletesReplaysAndDeletesAll() throws Exception {
        start();
        translate("hello");
        translate("world");
        assertTrue(shadowOf(activity).clickMenuItem(HISTORY));
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class,
            shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = history.getListView();
        // The list shows one row per stored translation, so two here.
        assertEquals(2, list.getCount());

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no item picked, the positive button removes the clicked row. The remaining row's
        // column 4, translationResult, is "monde".
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals("monde", ((Cursor) list.getItemAtPosition(0)).getString(4));

        shadowOf(list).performItemClick(0);
        shadowOf(dialog).clickOnItem(2);
        // Picking item 2 and then the negative button leaves the list unchanged.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, list.getCount());

        shadowOf(list).performItemClick(0);
        shadowOf(dialog).clickOnItem(1);
        // Item 1 with the positive button speaks the row's result in the row's locale, fr and FR.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        TextToSpeech tts = readyEngine();
        assertEquals("monde", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("fr", "FR"), shadowOf(tts).getCurrentLanguage());

        shadowOf(list).performItemClick(0);
        shadowOf(dialog).clickOnItem(2);
        // Item 2 with the positive button empties the list.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
    }

    @Test
    public void inputSurvivesPauseAndScratchFilesAreCleared() throws Exception {
        start();
        File scratch = new File(FileUtilMGR.SCRATCH_DIR, "tts.tmp");
        FileUtilMGR.SCRATCH_DIR.mkdirs();
        // Creates an empty scratch file for the pause to remove.
        new FileOutputStream(scratch).close();
        view(R.id.textToTranslate).setText("good morning");
        controller.pause();
        assertFalse(scratch.exists());
        controller.resume();
        // The typed text is still there after a pause and resume.
        assertEquals("good morning", view(R.id.textToTranslate).getText().toString());

        new FileOutputStream(scratch).close();
        // A file created after resume is removed again on the way through pause, stop and destroy.
        controller.pause().stop().destroy();
        assertFalse(scratch.exists());
    }
}
