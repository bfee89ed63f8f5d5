package com.solteto.translator;

import com.solteto.translator.dto.LangDataDTO;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * LangHandler extracts the langData, langType and countryCode
 * elements from the translations XML resource.
 *
 */
public class LangHandler extends DefaultHandler {

    Vector<LangDataDTO> langListVector; 	
    String lastName;
    LangDataDTO currentLang;
    
    /**
     * Returns an empty vector after startDocument, or null if no document has been parsed yet.
     */
    public Vector<LangDataDTO> getParsedData() {
    	return this.langListVector;
    }
    
    /** {@inheritDoc} */
    @Override
    public void startDocument() throws SAXException {
    	// Reset per document, so a reused handler does not append to an earlier list.
    	this.langListVector = new Vector<LangDataDTO>(); 
    }
    
    /** {@inheritDoc} */
    @Override
    public void endDocument() throws SAXException {
	// Nothing to do
    }

    /** {@inheritDoc} */    
    @Override
    public void startElement(String namespaceURI, String localName, 
			     String qName, Attributes atts) throws SAXException {
    	
    	// characters routes text to the field named here until the element ends.
    	lastName = localName;
    	
	if (localName.equals("language")) {
	  this.currentLang = new LangDataDTO();
	}
    }
    
    /** {@inheritDoc} */
    public void endElement(String namespaceURI,
			   String localName, String qName) throws SAXException {
			       
	// Whitespace after an end tag belongs to no field.
	lastName = "";
	if (localName.equals("language")) {
		// currentLang is null only before the first language element starts.
		if (this.currentLang != null) {
			this.langListVector.add(this.currentLang);
		}
	}
    }

    /** {@inheritDoc} */
    public void characters(char[] ch, int start, int length) {
    	// Fields must start as empty strings. A parser may report one element's text in several
    	// chunks, so each chunk is appended.
    	if (lastName.equals("langType")) {
    		this.currentLang.langType += String.copyValueOf(ch, start, length);
    	}
    	else if (lastName.equals("langData")) {
    		this.currentLang.langData += String.copyValueOf(ch, start, length);
    	}
        else if (lastName.equals("countryCode")) {
            this.currentLang.countryCode += String.copyValueOf(ch, start, length);
        }
    	
    }    
}
