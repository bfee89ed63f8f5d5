/*
 * Checks, without an activity, the parts the flows in AppJobsTest rest on. One LangHandler is fed
 * the same XML twice through a SAX reader. The StringUtilMGR helpers are called directly, and a
 * TranslatorDBAdapter is opened on the Robolectric application.
 */
package com.solteto.translator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.solteto.translator.dto.LangDataDTO;
import com.solteto.translator.model.TranslatorDBAdapter;
import com.solteto.translator.util.StringUtilMGR;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The rules that the jobs rest on: the language list, the string helpers and the history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void langHandlerKeepsEachFieldThroughWhitespaceBetweenTags() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader xr = spf.newSAXParser().getXMLReader();
        // One handler is reused for both parses below.
        LangHandler handler = new LangHandler();
        xr.setContentHandler(handler);
        // Newlines and indentation sit between the tags, and the second language opens on the same
        // line as its first field.
        String xml = "<list>\n <language>\n  <langType>English to French</langType>\n"
            + "  <langData>en|fr</langData>\n  <countryCode>FR</countryCode>\n </language>\n"
            + " <language><langType>English to Spanish</langType>\n  <langData>en|es</langData>"
            + "<countryCode>ES</countryCode>\n </language>\n</list>";
        xr.parse(new InputSource(new StringReader(xml)));
        // Parsing the same document twice still yields two entries, so the handler begins a new
        // list for each document.
        xr.parse(new InputSource(new StringReader(xml)));

        Vector<LangDataDTO> list = handler.getParsedData();
        assertEquals(2, list.size());
        assertEquals("English to French", list.get(0).toString());
        assertEquals("en|fr", list.get(0).langData);
        // "FR" exactly, so the whitespace around the tags has not been appended to the field.
        assertEquals("FR", list.get(0).countryCode);
        assertEquals("English to Spanish", list.get(1).langType);
        assertEquals("en|es", list.get(1).langData);
        assertEquals("ES", list.get(1).countryCode);
    }

    @Test
    public void stringHelpersSplitPairsAndDropAccents() {
        assertArrayEquals(new String[] {"English", "French"},
            StringUtilMGR.parseLangType("English to French"));
        assertArrayEquals(new String[] {"Spanish", "English"},
            StringUtilMGR.parseLangType("Spanish to English"));
        // Only the accents go: "ñ" becomes "n" and "ü" becomes "u", while digits, spaces and
        // punctuation stay.
        assertEquals("Creme brulee, ano! Fur 100 ete - ok?",
            StringUtilMGR.convertNonAscii("Crème brûlée, año! Für 100 été - ok?"));
    }

    @Test
    public void historyCreatesFetchesDeletesOneAndAll() {
        TranslatorDBAdapter db = new TranslatorDBAdapter(RuntimeEnvironment.getApplication()).open();
        long first = db.createTranslation("English", "French", "hello", "bonjour", "en|fr", "FR");
        // Apostrophes are stored unchanged, since ContentValues are bound as arguments rather than
        // written into the SQL.
        db.createTranslation("English", "German", "it's", "es'", "en|de", "DE");
        // Removing the first id leaves only the German row, so the delete matches by _id alone.
        db.deleteTranslation(first);

        Cursor c = db.fetchAllTranslations();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("German", c.getString(c.getColumnIndexOrThrow("toLang")));
        assertEquals("it's", c.getString(c.getColumnIndexOrThrow("translationInput")));
        assertEquals("es'", c.getString(c.getColumnIndexOrThrow("translationResult")));
        assertEquals("en|de", c.getString(c.getColumnIndexOrThrow("langData")));
        assertEquals("DE", c.getString(c.getColumnIndexOrThrow("countryCode")));
        c.close();

        db.deleteAll();
        // After deleteAll, a fresh query finds no rows.
        assertEquals(0, db.fetchAllTranslations().getCount());
        db.close();
    }
}
