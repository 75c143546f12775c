/*
 * Checks that an Alert built from an AlertType and a set of source ids reports the type's level,
 * those ids and its creation time. It also checks that the message renders either raw, with a null
 * translator, or through a French translator loaded from the Messages bundle. The second alert
 * passes an argument array whose entry fills the pattern's {0} placeholder, and the abbreviated
 * forms must match StringUtils.abbreviate on the full text.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.date.DateUtils;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AlertTest {
		
	private Set<String> sourceIds;
	private AlertType typeP;
	private AlertType typeNop;
	
	@Before
	public void before() throws Exception {
		
		typeP = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.ERROR);
		typeNop = new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN);
		
		sourceIds = new HashSet <String> ();
		sourceIds.add("one");
		sourceIds.add("two");
	}
	
	@Test
	public void checkCtors() throws Exception {
				
		// message null object with no literal args
		Alert alert = new Alert(typeNop, sourceIds);	
		// The expected timestamp is taken just after the alert is built and cut at the '.' so the
		// prefix check below compares only to whole seconds.
		String timestamp = DateUtils.getISO8601MillisecondsDateFormatForDisplay().format(new Date());
		timestamp = timestamp.substring(0, timestamp.indexOf('.')); // remove milliseconds bit
		
		assertNotNull(alert);		
		// With a null translator the message is the pattern itself, and this pattern has no
		// placeholder, so no arguments are needed.
		assertEquals(Constants.NULL_OBJ_TO_BUFFER, alert.getMessage(null));
		
		Translator trans = I18nTextFactory.getTranslator("com.gallatix.commons.Messages", Locale.FRENCH);		
		assertEquals("Tentative d'ajouter objet nul au tampon", alert.getMessage(trans));

		assertEquals(sourceIds, alert.getSourceIds());
		assertTrue(alert.getTimestamp().startsWith(timestamp));
		assertEquals(typeNop.getLevel(), alert.getLevel());		
		assertFalse(alert.getSourceIds().isEmpty());
		assertEquals(2, alert.getSourceIds().size());
		// The width of 14 includes the three dots that abbreviate appends, so at most 11
		// characters of text remain.
		assertEquals(StringUtils.abbreviate(Constants.NULL_OBJ_TO_BUFFER, 14), alert.getAbbreviatedMessage(14, null));
		assertEquals(StringUtils.abbreviate("Tentative d'ajouter objet nul au tampon" , 14), alert.getAbbreviatedMessage(14, trans));
				
		// with a literal argument		
		alert = new Alert(typeP, sourceIds, new Object[] {"prop.key"});
		
		assertEquals("Missing property: prop.key", alert.getMessage(null));
		assertEquals("Propriété manquante : prop.key", alert.getMessage(trans));
		// With width 13, "Missing pr" (ten characters) plus "..." gives exactly 13 characters.
		assertEquals("Missing pr...", alert.getAbbreviatedMessage(13, null));
		assertEquals("Propriété ...", alert.getAbbreviatedMessage(13, trans));
		
		// toString joins the level name with the untranslated, filled-in message, so no translator
		// is involved.
		assertEquals("ALERT : ERROR - Missing property: prop.key", alert.toString());
	}
}
