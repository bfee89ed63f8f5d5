/*
 * Lists stored translations from a database cursor and lets the user delete one, replay one aloud,
 * or delete them all. Clicking a row copies its language, country code and result into fields and
 * opens a single-choice dialog. The radio listener sets exactly one of three flags, and the OK
 * button acts on that flag, refilling the list after deletes. A replay builds a new speech engine
 * whose init listener speaks the saved result. The adapter opened in onCreate and any engine are
 * released in onDestroy.
 */
package com.solteto.translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.tts.TextToSpeechBeta;
import com.solteto.translator.model.TranslatorDBAdapter;
import com.solteto.translator.util.FileUtilMGR;
import com.solteto.translator.util.StringUtilMGR;

import java.util.Locale;

public class HistoryListActivity extends ListActivity
{

	private static final int HISTORY_DIALOG = 1;
	private TranslatorDBAdapter adapter = null;
	private Cursor tCursor = null;
	/**
	 * A value of -1 means no row has been clicked yet, and deletion skips it.
	 */
	private long selectedID = -1;
	/**
	 * These defaults match item 0 being pre-checked in the dialog. The dialog is created once and
	 * then reused, so the flags keep the last choice across later showings.
	 */
	private boolean doDelete = true;
	private boolean doReplay = false;
	private boolean doDeleteAll = false;
	private TextToSpeechBeta histts = null;
	private String langData = null;
	private String langResult = null;
	private String countryCode = null;

	/**
	 * Runs once the engine is ready and uses the fields set by the last list click. The locale is
	 * built from the language and country, for example "en" and "US".
	 */
	private TextToSpeechBeta.OnInitListener ttsInitListener = new TextToSpeechBeta.OnInitListener() {
		public void onInit(int status, int version) {
			histts.setSpeechRate(1.0F);
			System.out.println("countryCode is: " + countryCode);
			Locale spokenLocale = new Locale(langData, countryCode);
			histts.setLanguage(spokenLocale);
			histts.speak(langResult, TextToSpeechBeta.QUEUE_FLUSH, null);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new TranslatorDBAdapter(this);
		adapter.open();
		fillList();

	}

	private void fillList()
	{
		tCursor = adapter.fetchAllTranslations();
		// Managing the cursor ties it to the activity lifecycle. Each refill fetches a fresh
		// cursor.
		startManagingCursor(tCursor);
		// These column names map in order onto the view ids in the row layout.
		String[] from = new String[]{"fromLang", "translationInput",
				"toLang", "translationResult"};

		int[] to = new int[]{R.id.fromLang, R.id.transInput, R.id.toLang, R.id.transResult};
		SimpleCursorAdapter cadapter = new SimpleCursorAdapter(this, R.layout.history_list_element, tCursor, from, to);

		setListAdapter(cadapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		selectedID = id;
		tCursor.moveToPosition(position);
		// stored values carry a prefix before "|"; keep only the part after it
		String strsplit = tCursor.getString(tCursor.getColumnIndexOrThrow("langData"));
		// If "|" is absent, indexOf returns -1 and the whole string is kept. For example, "xx|en"
		// gives "en".
		langData = strsplit.substring(strsplit.indexOf("|") + 1);
		String ccsplit = tCursor.getString(tCursor.getColumnIndexOrThrow("countryCode"));
		countryCode = ccsplit.substring(ccsplit.indexOf("|") + 1);
		langResult = StringUtilMGR.convertNonAscii(
				tCursor.getString(tCursor.getColumnIndexOrThrow("translationResult")));
		showDialog(HISTORY_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case HISTORY_DIALOG:
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(R.string.select_dialog);
				// Item positions 0, 1 and 2 select delete, replay and delete all. Any other
				// position leaves the flags unchanged.
				ad.setSingleChoiceItems(R.array.select_dialog_history, 0, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch (whichButton)
						{
							case 0:
								doDelete = true;
								doReplay = false;
								doDeleteAll = false;
								break;
							case 1:
								doReplay = true;
								doDelete = false;
								doDeleteAll = false;
								break;
							case 2:
								doDelete = false;
								doReplay = false;
								doDeleteAll = true;
								break;
						}
					}
				});
				ad.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (doDelete)
						{
							if (selectedID != -1)
							{
								adapter.deleteTranslation(selectedID);
							}

							// The list is refilled even when no row was selected.
							fillList();
						} else if (doReplay)
						{
							replaySpeech();
						} else if (doDeleteAll)
						{
							adapter.deleteAll();
							fillList();
						}
					}
				});
				ad.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				dialog = ad.create();
				break;
		}
		return dialog;
	}

	private void replaySpeech()
	{
		// Nothing is spoken here; speech starts in ttsInitListener once the engine reports ready.
		// The engine of an earlier replay is shut down first.
		if (histts != null)
		{
			histts.shutdown();
		}
		histts = new TextToSpeechBeta(this, ttsInitListener);
	}

	private void cleanUp()
	{
		if (adapter != null)
		{
			adapter.close();
		}
		if (histts != null)
		{
			histts.shutdown();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the database adapter and any engine left from a replay.
		cleanUp();
		FileUtilMGR.clearScratchFiles();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
