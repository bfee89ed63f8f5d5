package com.solteto.translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.tts.TextToSpeechBeta;
import com.solteto.translator.dto.LangDataDTO;
import com.solteto.translator.model.TranslatorDBAdapter;
import com.solteto.translator.model.TranslatorModel;
import com.solteto.translator.util.FileUtilMGR;
import com.solteto.translator.util.StringUtilMGR;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * InputSubmitActivity class is responsible for gathering user input validating it
 * and placing it in the appropritate Translator model.
 *
 */
public class InputSubmitActivity extends BaseActivity implements OnItemSelectedListener {

    private static final String DO_GET_TRANSLATIONS = "doGetTranslations";
    private static final String DO_REFRESH_TRANSLATIONS = "doRefreshTranslations";
    private static final String JSON_PROBLEM = "Problem building JSON object";
	
    /**
     * Menu.FIRST is 1, so GET_INFO is 3 and PICK_REQUEST is 43. GET_INFO must stay distinct from
     * SEND_SMS (1), SEND_EMAIL (2) and HISTORY (4) because all four are added to one menu.
     */
    private static final int GET_INFO = Menu.FIRST+2;
    private static final int PICK_REQUEST = Menu.FIRST+42;
    /**
     * This is a dialog id for showDialog. It may equal SEND_SMS because dialog ids and menu item
     * ids are separate namespaces.
     */
    private static final int SOUND_DIALOG = 1;
    private static final int SEND_SMS = 1;
    private static final int SEND_EMAIL = 2;
    private static final int HISTORY = 4;
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    
    private Button replayBtn;
    private Button clearBtn;
    private String resultStr = null;
    // handler for making asynchronous calls
    private Handler handlerinit = new Handler();
    /**
     * Both handlers are created while the activity is constructed on the main thread, so runnables
     * posted to them run on the UI thread, where widgets may be touched.
     */
    private Handler handler = new Handler();
    private String spoken = null;
    private String spokenLanguage = null;
    private String countryCode = null;
    

    private Button translate;
    private TextToSpeechBeta mytts = null;

    private ArrayAdapter<LangDataDTO> adapter = null;
    private Vector<LangDataDTO> langListVector = null;
    private Spinner dataSpinner = null;

    private TranslatorDBAdapter tadapter = null;
    private EditText et = null;
    private EditText tv = null;
    private Context ctx = this;
    private boolean isConnected;

    // preserve user input upon lifecycle changes
    private String currentTranslationInput = "";

    // preserve current spinner selection upon lifecycle changes
    private int currentSpinnerSelection = 0;

    // ensure startup code is only executed once
    private int firstTimeCtr = 0;
    
    // audio
    private AudioManager am = null;
    /**
     * Limits the low-volume dialog to once per activity instance.
     */
    private boolean isVolumeChecked = false;
    


    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.input_submit);
		
		title.setText("TTS Translator");
		icon.setImageResource(R.drawable.info);
		icon.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(InputSubmitActivity.this, InfoActivity.class);
				startActivity(i);	
				}
		});
		
        // UI references
        et = (EditText) findViewById(R.id.textToTranslate);
        et.setOnEditorActionListener(new DoneHandler());
        tv = (EditText) findViewById(R.id.translationResult);
        translate = (Button) findViewById(R.id.translate);
        clearBtn = (Button) findViewById(R.id.clearBtn);
        replayBtn = (Button) findViewById(R.id.replay);
        // The connectivity receiver runs the startup only while this is 1. It is bumped to 2
        // afterwards, and cleanUp resets it to 1 so that the next connected broadcast restarts.
        firstTimeCtr = 1;

        // sound stuff
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys now adjust the music stream, which is the stream updateGUI checks
        // before speaking.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}
        
    /** {@inheritDoc} */
    @Override
    protected void onPause() {

    	super.onPause();
        // Scratch files are dropped and the input is saved on every pause; onResume writes the
        // saved text back.
        FileUtilMGR.clearScratchFiles(); 
        saveState();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onStop() {
    	super.onStop();
        // Pairs with registerReceiver in onStart. Unregistering a receiver that is not registered
        // throws, so both calls must stay in the start/stop pair.
        unregisterReceiver(connectionReceiver);
    }
    
    @Override
    protected void onResume() {

        super.onResume();
        // RePopulate possible user fields on reappearance
        rePopulateFields();
    }
    
    /**
     * Callback that listens for network connectivity changes
     *
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver()
    {
        // Runs on the main thread, so it may touch widgets directly. A missing
        // EXTRA_NO_CONNECTIVITY reads as false, meaning connected.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity =
                intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);

            if (noConnectivity) {
                isConnected = false;
            	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.noConnection), Toast.LENGTH_LONG);
            	toast.show();
            	et.setText(R.string.noConnection);
            	et.setEnabled(false);
            	clearBtn.setEnabled(false);
            	translate.setEnabled(false);
            	cleanUp(); // try to stop any other things that are hanging in the background
            } else if(firstTimeCtr == 1) {
        		// On the first connected broadcast after start or cleanUp, start the language fetch and
        		// keep translate disabled until updateModel re-enables it. The database adapter is
        		// opened here and closed in cleanUp.
        		getTranslations();
        		translate.setText(R.string.loading);
        		translate.setEnabled(false);
        		tadapter = new TranslatorDBAdapter(ctx);
        		tadapter.open();
        		et.setEnabled(true);
        		et.setText("");
        		clearBtn.setEnabled(true);
        		isConnected = true;
        		firstTimeCtr++;
            }
            
        }
    };
    
    /**
     * Stores user input text if the lifecycle state of the activity is
     * changing.
     */
    private void saveState() {
    	currentTranslationInput = et.getText().toString();
    }
    
    /**
     * ReInstates user input text if the lifecycle state of the activity is
     * reentering an active state.
     */
    private void rePopulateFields() {
        // dataSpinner stays null until the language list has loaded, and et stays null until
        // onCreate has run.
        if (dataSpinner != null)
            dataSpinner.setSelection(currentSpinnerSelection);
        if (et != null)
            et.setText(currentTranslationInput);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    	    	
		// register network connectivity changes callback
        IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE);
        // The connectivity broadcast is sticky, so registering delivers the current state right
        // away. That first delivery is what starts the language fetch.
        registerReceiver(connectionReceiver, filter);

        
        final String translating = getString(R.string.translating);

        // initialize listen to play button
        replayBtn.setEnabled(mytts == null ? false : true);
        replayBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(spoken != null && mytts != null)
                    mytts.setSpeechRate(1.0f);
         		Locale spokelang = new Locale(spokenLanguage, countryCode);
      			mytts.setLanguage(spokelang);
            	mytts.speak(spoken, TextToSpeechBeta.QUEUE_FLUSH, null);
            }
        });


        // initialize listen to clear button
        clearBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	et.setText("");
            }
        });



        // initialize listen to tanslate button
        translate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Empty input shows a hint instead of starting a request.
                if (et.getText().toString().length() != 0) {
                    InputMethodManager inputManager =
                    (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        
                    inputManager.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
    
                    translate.setText(translating);
                    translate.setEnabled(false);
                    // The button stays disabled until updateGUI re-enables it after a result
                    // arrives, or doTranslateFailed after a failed request.
                    refreshTranslation();
                }
                else {
                	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.word_phrase), Toast.LENGTH_SHORT);
                	toast.show();                	
                }
            }
        });



    }
    
    /**
     * Runs a thread to retrieve all the translations.
     */
    private void getTranslations() {
        Thread thread = new Thread(null, getData, "get_translations");
        thread.start();
    }
  
    /**
     * Fetches from an external XML resource the current list of translation
     * offerings.
     */
    private void doGetTranslations() {
        // Runs on a worker thread. If fetching or parsing throws, doLangListFailed is posted.
        try {
            String langurl = getString(R.string.langxml);
            URL url = new URL(langurl);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities from the remote document
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // LangHandler matches on localName, which only a namespace-aware parser fills.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            LangHandler langHandler = new LangHandler();
            xr.setContentHandler(langHandler);
            xr.parse(new InputSource(url.openStream()));

            langListVector = langHandler.getParsedData();  

            // The list is stored in the model before the UI update is posted, so updateModel and
            // initSpinner see it.
            TranslatorModel.getInstance().setLangListVector(langListVector);

            // run updateModel on ui thread
            handlerinit.post(doUpdateModel);

        } catch (Exception e) {
            handlerinit.post(doLangListFailed);
        }

    }
    
    // runnable related stuff  
    private Runnable getData = new Runnable(){
        public void run(){
            doGetTranslations();
        }
    };
    
    private Runnable doUpdateModel = new Runnable() {
        public void run() {
            updateModel();
        }
    };

    /**
     * Tells the user the language list could not be had; cleanUp re-arms the startup, so the
     * next connected broadcast fetches it again.
     */
    private Runnable doLangListFailed = new Runnable() {
        public void run() {
            Toast.makeText(ctx, R.string.noConnection, Toast.LENGTH_LONG).show();
            translate.setText(R.string.translate);
            cleanUp();
        }
    };


    /**
     * Initialiazes the display widgets.
     */
    private void updateModel() {
        // Must run on the UI thread; it is posted from the worker via handlerinit.
        initSpinner();

        // initialize buttons
        translate.setText(R.string.translate);
        translate.setEnabled(true);
    }

    /**
     * Initialiazes the spinner drop down.
     */
    private void initSpinner() {
        dataSpinner = (Spinner)findViewById(R.id.dataSpinner);

        adapter = new ArrayAdapter<LangDataDTO> (this,
            android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource
            (android.R.layout.simple_spinner_dropdown_item);

        // The adapter is attached first and filled afterwards; each add notifies the spinner of
        // the change.
        dataSpinner.setAdapter(adapter);

        for(int i = 0; i < langListVector.size(); i++)
            adapter.add(langListVector.elementAt(i));

        // Seeds the model with the first entry so a translation can run before the user touches
        // the spinner.
        TranslatorModel.getInstance().setSelectedTranslation((LangDataDTO)
            dataSpinner.getItemAtPosition(0));
            
        dataSpinner.setOnItemSelectedListener(this);   
    }

    /** {@inheritDoc} */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    	// for spinner
        LangDataDTO item = (LangDataDTO) dataSpinner.getItemAtPosition(position);

        // update the model with the translation being used
        TranslatorModel.getInstance().setSelectedTranslation(item);

        // save current spinner selection onto global variable
        // so that selection can be restored upon resume of activity
        currentSpinnerSelection = position;
    }

    /** {@inheritDoc} */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
    
    /**
     * Initiates the text translation thread 
     */
 	private void refreshTranslation() {
 	    // Network I/O stays off the UI thread; the result comes back through handler.
 	    Thread thread = new Thread(null, textRefresh, 
 	    	"refresh_translation");
        thread.start();
    }
	
    private Runnable textRefresh = new Runnable() {
        public void run() {
            doRefreshTranslation();
        }
    };

    /**
     * Performs the actual translation using JSON.
     */ 	
 	private void doRefreshTranslation() {
 	    try {
 	        // URL-encoded so spaces, & and = in the input cannot break the query string.
 	        String textToTranslate = URLEncoder.encode(et.getText().toString());

 	        LangDataDTO selectedTranslation = TranslatorModel.getInstance().
 	        	getSelectedTranslation();

 	        String languageMode = URLEncoder.encode(selectedTranslation.langData);


 	        String mainURL = getString(R.string.translation_url);
            String strsplit = selectedTranslation.langData;
            // langData holds a pair split by "|". For "en|fr" indexOf gives 2, so "fr" is kept.
            // Without a "|" indexOf is -1 and the whole string is kept.
            // spokenLanguage and countryCode build the Locale used when the result is spoken.
            spokenLanguage = strsplit.substring(strsplit.indexOf("|") + 1);
            String ccsplit = selectedTranslation.countryCode;
            countryCode = ccsplit.substring(ccsplit.indexOf("|") + 1);
        
            // languageMode is the encoded pair, so "|" is sent as %7C.
            String translationURL =
        	    mainURL + "?v=1.0&format=text&q=" + textToTranslate + "&langpair=" + languageMode;

            URL url = new URL(translationURL);
            URLConnection connection = url.openConnection();
            String line;
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8);
            // readLine strips line breaks, so the JSON is rebuilt as one line, which the parser
            // accepts.
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }
        
            try {
                JSONObject jobject = new JSONObject(builder.toString());
                JSONObject json = null;

                if (jobject != null) {
                    json = jobject.getJSONObject("responseData");
                }
                if (json != null) {
                    // resultStr is written here on the worker and read by updateGUI after the
                    // post.
                    resultStr = json.getString("translatedText");
                }

                // update UI on UI thread 
                handler.post(doUpdateGUI);
            } catch (Exception e) {
                handler.post(doTranslateFailed);
            } finally { 
                connection.getInputStream().close();
            }
 	
 	    } catch (Exception e) {
 	        handler.post(doTranslateFailed);
 	    }
 	}

    /**
     * Gives the translate button back after a failed request. While offline the receiver has
     * already told the user and keeps the button disabled.
     */
    private Runnable doTranslateFailed = new Runnable() {
        public void run() {
            if (!isConnected)
                return;
            Toast.makeText(ctx, R.string.noConnection, Toast.LENGTH_LONG).show();
            translate.setText(R.string.translate);
            translate.setEnabled(true);
        }
    };
 	
    private Runnable doUpdateGUI = new Runnable() {
        public void run() {
            updateGUI();
        }
    };
    /**
     * Updates the display widgets.
     */     
    private void updateGUI() {
    	// A result that arrives after connectivity was lost is dropped: cleanUp has closed the
    	// database, and the input now holds the noConnection text.
    	if (!isConnected)
    	    return;
    	// some fields
        et.setInputType(InputType.TYPE_CLASS_TEXT);

        // Runs on the UI thread after a response has been parsed. Each call shuts down the last TTS
        // engine and creates a new one; speech starts in ttsInitListener once it is ready.
        tv.setText(resultStr);
        
        
        spoken = StringUtilMGR.convertNonAscii(resultStr);
        // get device audio setting
        int setting = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        System.out.println("volume setting: " + setting);
        // check it is not too low
        if (setting < 10 && !isVolumeChecked) {
        	// A music-stream level below 10 triggers the warning, at most once per instance.
        	showDialog(SOUND_DIALOG);
        	isVolumeChecked = true;
        }

        if (mytts != null)
            mytts.shutdown();
        mytts = new TextToSpeechBeta(this, ttsInitListener);
        
        // set translate button
        translate.setText(R.string.translate);
        translate.setEnabled(true);
        
        // get the languages
        String parseStr = TranslatorModel.getInstance().getSelectedTranslation().langType;
        // parseLangType is expected to return at least two entries: the source language, then the
        // target.
        String[] languages = StringUtilMGR.parseLangType(parseStr);
        String fromLang = languages[0];
        String toLang = languages[1];
        
        // store in database
        String translationInput = et.getText().toString();
        String translationResult = resultStr;
        String langData = TranslatorModel.getInstance().getSelectedTranslation().langData;
        String countryCode = TranslatorModel.getInstance().getSelectedTranslation().countryCode;
        // Every translation shown is stored. tadapter was opened by the connectivity receiver.
        tadapter.createTranslation(fromLang, toLang, translationInput, translationResult, langData, countryCode);
        
        
        replayBtn.setEnabled(true);
    }
    
    /**
     * Action listener registered with TTS synthesizer   
     */
    private TextToSpeechBeta.OnInitListener ttsInitListener = new TextToSpeechBeta.OnInitListener() {
    	/**
    	 * Gets fired into action upon TTS initialization   
    	 */
        public void onInit(int status, int version) {
        	// Called once the engine created in updateGUI is ready. It speaks the latest result
        	// with the locale set in doRefreshTranslation.
        	mytts.setSpeechRate(1.0f);
        	Locale spokelang = new Locale(spokenLanguage, countryCode);
      		mytts.setLanguage(spokelang);
        	mytts.speak(spoken, TextToSpeechBeta.QUEUE_FLUSH, null);
        }
    };
    // Dialog
	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder ad;
		switch(id) {
		case SOUND_DIALOG:
			ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.volume_check_title);
			ad.setMessage(R.string.volume_check_message);
			ad.setPositiveButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Flag 0 shows no volume panel and plays no sound. Both buttons write back the
                	// current level.
                	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(
							AudioManager.STREAM_MUSIC), 0);
                }
            });
			ad.setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    /* User clicked Cancel */
                	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(
							AudioManager.STREAM_MUSIC), 0);

                }
            });
			dialog = ad.create();
			break;
		default:
			// A null dialog makes showDialog show nothing.
			dialog = null;
			break;
		}
		return dialog;
	}

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // add menu items and icons
        MenuItem m1 = menu.add(0, SEND_SMS, 0, R.string.smsSend);
        MenuItem m2 = menu.add(0, SEND_EMAIL, 0, R.string.emailSend);
        MenuItem m3 = menu.add(0, GET_INFO, 0, R.string.getInfo);
        MenuItem m4 = menu.add(0, HISTORY, 0, R.string.history);
        m1.setIcon(R.drawable.sms);
        m2.setIcon(R.drawable.mail);
        m3.setIcon(R.drawable.info);
        m4.setIcon(R.drawable.history);
        return true;
    }
    
	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
        boolean retcode = false;

        // While offline no item is handled and false is returned, including for info and history.
        if (!isConnected) {
        	retcode = false;
        }
        else {
	        Context context = getApplicationContext();
	        CharSequence text = getString(R.string.noTranslation);
	        int duration = Toast.LENGTH_LONG;
	        
	        switch (item.getItemId()) {
	        case SEND_SMS:
	        	// An empty result shows a toast but still consumes the item.
	        	if (tv.getText().length() == 0) {
	                Toast toast = Toast.makeText(context, text, duration);
	                toast.show();
	        	}
	        	else {
	            	// The picked phone entry comes back through onActivityResult with
	            	// PICK_REQUEST.
	            	Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	                startActivityForResult(i, PICK_REQUEST);
	        	}
	            retcode = true;
	            break;
	        case SEND_EMAIL:
	        	if (tv.getText().length() == 0) {
	                Toast toast = Toast.makeText(context, text, duration);
	                toast.show();
	        	}
	        	else {
	        		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        		sendIntent.putExtra(Intent.EXTRA_TEXT, resultStr);
	        		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
	        		sendIntent.setType("message/rfc822");
	        		startActivity(Intent.createChooser(sendIntent, "Title:"));        	}
	            retcode = true;
	            break;    	
	        case GET_INFO:
				Intent infoIntent = new Intent(context, InfoActivity.class);
            	startActivity(infoIntent);
	            retcode = true;
	            break;
	        case HISTORY:
	        	Intent hisIntent = new Intent(context, HistoryListActivity.class);
	        	startActivity(hisIntent);
                retcode = true;
                break;
	        default:
	            retcode = false;
	            break;
	        }
        }
        return retcode;
	
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_REQUEST:
			 // no contact was picked
			 if (data == null)
				 break;
			 // data is null when the picker is backed out of. Otherwise the number from the first
			 // row is used.
			 Uri contactURI = data.getData();
			 String[] projection = new String[] { Phone.NUMBER };
			 Cursor cursor = getContentResolver().query(contactURI, projection, null, null, null);
			 // With no row there is no number, so no SMS is started.
			 if (cursor.moveToFirst()) {
				 String phoneNumber = cursor.getString(0);
				 Intent returnIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto://"+phoneNumber));
				 // The SMS body gets the same conversion as the spoken text.
				returnIntent.putExtra("sms_body", StringUtilMGR.convertNonAscii(resultStr));
				startActivity(returnIntent);
			}
			cursor.close();

	     break;
		}
	}


    /**
     * Cleans up resources and connections in case of lifecycle changes. 
     */
    private void cleanUp() {
        // Called on lost connectivity, after a failed language list fetch and from onDestroy.
        // Both resources are null-guarded because any call may come before the engine or the
        // database exists.
        if (mytts != null)
            mytts.shutdown();
        if (tadapter != null) 
            tadapter.close();

        // Back at 1, the next connected broadcast runs the startup branch in the receiver again.
        firstTimeCtr = 1;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUp(); // try to stop any other things that are hanging in the background

        FileUtilMGR.clearScratchFiles();  
    }

    /**
     * This section manages listening on the soft keyboard for
     * 'Done' events. When detected the translation initiation
     * code is executed.
     */
    class DoneHandler implements OnEditorActionListener {

       /** {@inheritDoc} */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            final String translating = getString(R.string.translating);
 
            // Only the Done action starts a translation, and, as with the button, only with input
            // and while translate is enabled. Returning false lets the keyboard apply its default
            // handling as well.
            if (actionId == EditorInfo.IME_ACTION_DONE && translate.isEnabled()
                    && et.getText().length() != 0) {
                translate.setText(translating);
                translate.setEnabled(false);
                refreshTranslation();
            }
            return false;
        }
    }
}
