package com.gallatix.commons.properties;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Class allowing to parse properties. If error during parsing, error message 
 * will be added by the parser and can be retrieve by parser errors.
 * 
 */
public class PropertiesParser {
    /** Properties to parse */
    private final Properties properties;
    /** List of errors met during parsing */
    private final Set<String> parserErrors;
    /** true values for boolean */
    private final Set<String> trueValues;
    /** bool values for boolean */
    private final Set<String> boolValues;
    
    /**
     * Constructor
     * 
     * @param properties Properties to parse
     * @param errors List of errors that will be completed by parser errors
     */
    public PropertiesParser(Properties properties, Set<String> errors) {
        super();
        this.properties = properties;
        // A caller-supplied set is filled in place, so errors from several parsers can be gathered
        // together. Passing null gives this parser its own set.
        this.parserErrors = errors == null ? new HashSet<String>() : errors;
        
        this.trueValues = new HashSet<String>();
        this.boolValues = new HashSet<String>();
        
        // trueValues holds the words meaning true. boolValues ends as the union of the true and
        // false words, so a word in boolValues but not in trueValues means false.
        trueValues.add("true");
        boolValues.add("false");
        trueValues.add("on");
        boolValues.add("off");
        trueValues.add("yes");
        boolValues.add("no");
        // This must come after every add to trueValues, or later true words would be missing from
        // boolValues.
        boolValues.addAll(trueValues);
    }
    
    /**
     * Parse string property
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed value
     */
    public String parseString(String propertyName) {
        String string = getProperty(propertyName);
        
        // A blank value is reported as missing but still returned unchanged, so the result may be
        // null or whitespace.
        if (StringUtils.isBlank(string)) {
            addMissingError(propertyName);
        }
        
        return string;
    }
    
    /**
     * Returns string property value. If property is not set, returns default value.
     * 
     * @param propertyName name of the property to parse
     * @param defVal default value if property is not set
     * 
     * @return parsed value
     */
    public String parseString(String propertyName, String defVal) {
        // No error is ever added here. The default applies only when the key is absent, and a
        // present but blank value is returned as is.
        return properties.getProperty(propertyName, defVal);
    }
    
    /**
     * Parse integer property
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed integer or 0
     * 
     * @see #parseInteger(String, Bounds, Integer)
     */
    public int parseInteger(String propertyName) {
        // With no default, a blank value adds a missing error and 0 is returned.
        return parseInteger(propertyName, new Bounds<Integer>(BoundsType.NONE, null), null);
    }
    
    /**
     * Parse integer property
     * 
     * @param propertyName name of the property to parse
     * @param defVal default value if property is blank
     * 
     * @return parsed integer or default value
     * 
     * @see #parseInteger(String, Bounds, Integer)
     */
    public int parseInteger(String propertyName, int defVal) {
        return parseInteger(propertyName, new Bounds<Integer>(BoundsType.NONE, null), defVal);
    }
    
    /**
     * Parse port number :
     * - integer
     * - greater than 1024
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed integer or 0
     * 
     * @see #parseInteger(String, Bounds, Integer)
     */
    public int parsePort(String propertyName) {
        // GT is exclusive, so 1024 is rejected and 1025 accepted. There is no upper bound, and GT
        // never reads the upper limit, so null there is fine.
        return parseInteger(propertyName, new Bounds<Integer>(BoundsType.GT, new Limits<Integer>(1024, null)), null);
    }
    
    /**
     * Parse integer property
     * 
     * @param propertyName name of the property to parse
     * @param bounds to check parsed value
     * @param defVal value to be return if property is blank 
     * 
     * @return the property parsed as integer which could be not in bounds, and
     *         in this case a error will be added. If property is blank, the value
     *         returned will be the defVal; if
     *         defVal not set and property is blank, an error will be added
     */
    public int parseInteger(String propertyName, Bounds<Integer> bounds, Integer defVal) {
        String integerToParse = getProperty(propertyName);
        int result = 0;

        // isNotBlank does not trim, and Integer.parseInt rejects surrounding spaces, so "8080 "
        // becomes a parse error.
        if (StringUtils.isNotBlank(integerToParse)) {
            try {
                result = Integer.parseInt(integerToParse);
                
                // An out-of-bounds value is still returned; the caller learns of it only through
                // the error set.
                if (!bounds.check(result)) {
                    addNotInBoundsError(propertyName, result, bounds.toString());
                }
            } catch (NumberFormatException e) {
                // Unlike the long, double and float parsers, this error omits the exception
                // message.
                addParserError(propertyName, integerToParse);
            }
        } else if (defVal == null) {
            addMissingError(propertyName);
        } else {
            // The default is returned without a bounds check.
            result = defVal;
        }
        
        return result;
    }

    /**
     * Parse long property
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed long or 0
     * 
     * @see #parseLong(String, Bounds, Long)
     */
    public long parseLong(String propertyName) {
        return parseLong(propertyName, new Bounds<Long>(BoundsType.NONE, null), null);
    }

    /**
     * Parse long property
     * 
     * @param propertyName name of the property to parse
     * @param defVal default value if property is blank
     * 
     * @return parsed long or default value
     * 
     * @see #parseLong(String, Bounds, Long)
     */
    public long parseLong(String propertyName, long defVal) {
        return parseLong(propertyName, new Bounds<Long>(BoundsType.NONE, null), defVal);
    }
    
    /**
     * Parse long property
     * 
     * @param propertyName name of the property to parse
     * @param bounds to check parsed value
     * @param defVal value to be return if property is blank 
     * 
     * @return the property parsed as long which could be not in bounds, and
     *         in this case a error will be added. If property is blank, the value
     *         returned will be the defVal; if
     *         defVal not set and property is blank, an error will be added
     */
    public long parseLong(String propertyName, Bounds<Long> bounds, Long defVal) {
        String longToParse = getProperty(propertyName);
        long result = 0;

        // Same flow as parseInteger. Out-of-bounds values are kept and reported, and a default
        // bypasses the bounds check.
        if (StringUtils.isNotBlank(longToParse)) {
            try {
                result = Long.valueOf(longToParse);
                
                if (!bounds.check(result)) {
                    addNotInBoundsError(propertyName, result, bounds.toString());
                }
            } catch (NumberFormatException e) {
                addError(propertyName, longToParse, e);
            }
        } else if (defVal == null) {
            addMissingError(propertyName);
        } else {
            result = defVal;
        }
        
        return result;
    }
    
    /**
     * Parse double property
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed double or 0.0
     * 
     * @see #parseDouble(String, Bounds, Double)
     */
    public double parseDouble(String propertyName) {
        return parseDouble(propertyName, new Bounds<Double>(BoundsType.NONE, null), null);
    }

    /**
     * Parse double property
     * 
     * @param propertyName name of the property to parse
     * @param defVal default value if property is blank
     * 
     * @return parsed double or default value
     * 
     * @see #parseDouble(String, Bounds, Double)
     */
    public double parseDouble(String propertyName, double defVal) {
        return parseDouble(propertyName, new Bounds<Double>(BoundsType.NONE, null), defVal);
    }
    
    /**
     * Parse double property
     * 
     * @param propertyName name of the property to parse
     * @param bounds to check parsed value
     * @param defVal value to be return if property is blank 
     * 
     * @return the property parsed as double which could be not in bounds, and
     *         in this case a error will be added. If property is blank, the value
     *         returned will be the defVal; if
     *         defVal not set and property is blank, an error will be added
     */
    public double parseDouble(String propertyName, Bounds<Double> bounds, Double defVal) {
        String doubleToParse = getProperty(propertyName);
        double result = 0.0;

        if (StringUtils.isNotBlank(doubleToParse)) {
            try {
                // Double.valueOf trims whitespace and accepts forms such as "NaN", "Infinity",
                // "1e3" and "2d".
                result = Double.valueOf(doubleToParse);
                
                // Under Double.compareTo, NaN passes GT and GTE bounds.
                if (!bounds.check(result)) {
                    addNotInBoundsError(propertyName, result, bounds.toString());
                }
            } catch (NumberFormatException e) {
                addError(propertyName, doubleToParse, e);
            }
        } else if (defVal == null) {
            addMissingError(propertyName);
        } else {
            result = defVal;
        }
        
        return result;
    }
    
    /**
     * Parse float property
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed float or 0.0
     * 
     * @see #parseFloat(String, Bounds, Float)
     */
    public float parseFloat(String propertyName) {
        return parseFloat(propertyName, new Bounds<Float>(BoundsType.NONE, null), null);
    }

    /**
     * Parse float property
     * 
     * @param propertyName name of the property to parse
     * @param defVal default value if property is blank
     * 
     * @return parsed float or default value
     * 
     * @see #parseFloat(String, Bounds, Float)
     */
    public float parseFloat(String propertyName, float defVal) {
        return parseFloat(propertyName, new Bounds<Float>(BoundsType.NONE, null), defVal);
    }
    
    /**
     * Parse float property
     * 
     * @param propertyName name of the property to parse
     * @param bounds to check parsed value
     * @param defVal value to be return if property is blank 
     * 
     * @return the property parsed as float which could be not in bounds, and
     *         in this case a error will be added. If property is blank, the value
     *         returned will be the defVal; if
     *         defVal not set and property is blank, an error will be added
     */
    public float parseFloat(String propertyName, Bounds<Float> bounds, Float defVal) {
        String floatToParse = getProperty(propertyName);
        float result = 0f;

        if (StringUtils.isNotBlank(floatToParse)) {
            try {
                // Float.valueOf rounds to float precision before the bounds check, so "0.1" is
                // compared as 0.1f.
                result = Float.valueOf(floatToParse);
                
                if (!bounds.check(result)) {
                    addNotInBoundsError(propertyName, result, bounds.toString());
                }
            } catch (NumberFormatException e) {
                addError(propertyName, floatToParse, e);
            }
        } else if (defVal == null) {
            addMissingError(propertyName);
        } else {
            result = defVal;
        }
        
        return result;
    }
    
    /**
     * Parse boolean property. If boolean not set, will raise an error
     * 
     * @param propertyName name of the property to parse
     * 
     * @return parsed boolean = true or parsed boolean = false. If property
     *         is not a valid boolean value an error will be sent and the 
     *         returned value = false
     * 
     * @see #parseBoolean(String, boolean, boolean)
     */
    public boolean parseBoolean(String propertyName) {
        return parseBoolean(propertyName, false, true);
    }
    
    /**
     * Parse boolean property. If boolean not set, will return default value
     * and no error.
     * 
     * @param propertyName name of the property to parse
     * @param defValue default value that can be return if not set
     * 
     * @return parsed boolean, or default value if not set or if error
     *         parsing
     * 
     * @see #parseBoolean(String, boolean, boolean)
     */
    public boolean parseBoolean(String propertyName, boolean defValue) {
        return parseBoolean(propertyName, defValue, false);
    }
    
    /**
     * Parse boolean property. 
     * 
     * @param propertyName name of the property to parse
     * @param defValue default value that can be return if not set
     * @param required true if boolean must be set. Used to define error
     * 
     * @return the property parsed as boolean which will be defValue if some error occurs.
     *         If required set, error will be added if property not set. If boolean not
     *         set, the returned value will be defValue.
     * 
     * @see Constants#ERROR_PARSING
     */
    private boolean parseBoolean(String propertyName, boolean defValue, boolean required) {
        String booleanToParse = getProperty(propertyName);
        // Starting from defValue makes blank and unrecognised values both return the default.
        boolean result = defValue;

        if (StringUtils.isBlank(booleanToParse)) {
            // Blank is an error only when required. The one-argument overload passes required =
            // true with a default of false.
            if (required) {
                addMissingError(propertyName);
            }
        } else if (boolValues.contains(booleanToParse.toLowerCase(Locale.ENGLISH))) {
            result = trueValues.contains(booleanToParse.toLowerCase(Locale.ENGLISH));
        } else {
            addParserError(propertyName, booleanToParse);
        }
        
        return result;
    }
    
    /**
     * Returns parsed charset or the default charset. If property exists and contains 
     * an illegal value it will add a parser error.
     * 
     * @param propertyName name of the property to parse
     * @param defaultCharset charset to return if propertyName is not set
     * 
     * @return the property parsed as charset, or default Charset if property is blank.
     */
    public Charset parseCharset(String propertyName, Charset defaultCharset) {
        String name = getProperty(propertyName);
        Charset charset = null;

        if (StringUtils.isBlank(name)) {
            // Only a blank value gets the default.
            charset = defaultCharset;
        } else {
            try {
                charset = Charset.forName(name);
            } catch (IllegalArgumentException e) {
                // An unknown or malformed name adds an error and returns null, not defaultCharset.
                // Charset.forName throws IllegalCharsetNameException and
                // UnsupportedCharsetException, both subclasses of IllegalArgumentException.
                addError(propertyName, name, e);
            }
        }
        
        return charset;
    }

    /**
     * Parse a property which must be an ip address or null.
     * 
     * @param propertyName name of the property
     * @return the address or null
     */
    public String parseAddress(String propertyName) {
        // parseString has already reported a blank value as missing. The checks below run only on
        // a non-empty value.
        String addr = parseString(propertyName);
        
        if (StringUtils.isNotEmpty(addr)) {
            String[] parts = StringUtils.splitPreserveAllTokens(addr, '.');
            if (parts.length != 4) {
                invalidAddress(propertyName, addr);
                return null;
            }
            
            for (String part : parts) {
                if (StringUtils.isNotEmpty(part) && StringUtils.isNumeric(part)) {
                    int pn;
                    try {
                        pn = Integer.parseInt(part);
                    } catch (NumberFormatException e) {
                        invalidAddress(propertyName, addr);
                        return null;
                    }
                    if (pn < 0 || pn > 255) {
                        invalidAddress(propertyName, addr);
                        return null;
                    }
                } else {
                    invalidAddress(propertyName, addr);
                    return null;
                }
            }
        }
        
        return addr;
    }
    
    /**
     * Parse a property which must be an ip address or null and return an InetAddress.
     * 
     * @param propertyName name of the property
     * @return the address or null
     */
    public InetAddress parseInetAddress(String propertyName) {
        String addr = parseString(propertyName);
        InetAddress inetAddr = null;
        
        if (addr != null) {
            try {
                // For a host name this may do a name-service lookup; an IP literal is parsed
                // without one.
                inetAddr = InetAddress.getByName(addr);
            } catch (UnknownHostException e) {
                // An unresolvable name adds an error and leaves the result null.
                parserErrors.add(I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.ERROR_RESOLV_ADDRESS, propertyName, addr));
            }
        }
        
        return inetAddr;
    }

    /**
     * Add invalid address parser error.
     * 
     * @param propertyName the property name
     * @param addr the property value
     */
    private void invalidAddress(String propertyName, String addr) {
        String msg = I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.ERROR_INVALID_ADDRESS, propertyName, addr);
        parserErrors.add(msg);
    }
    
    /**
     * Returns parser error, never null.
     * @return parser error
     */
    public Set<String> getParserErrors() {
        // This is the set passed to the constructor, if one was given. Being a Set, it keeps
        // identical messages only once.
        return parserErrors;
    }
    
    /**
     * Returns parsed properties
     * @return parsed properties
     */
    public Properties getProperties() {
        return properties;
    }
    
    /**
     * Get a property by name from parsed properties.
     * 
     * @param name property name
     * 
     * @return specified property value
     */
    private String getProperty(String name) {
        // Properties.getProperty also consults the defaults and returns null for values that are
        // not Strings.
        return properties.getProperty(name);
    }
    
    /**
     * Add parser error about missing property
     * 
     * @param propertyName name of the missing property
     */
    private void addMissingError(String propertyName) {
        // Message text comes from the translator for "com.gallatix.commons.Messages", with arguments
        // passed in the order shown.
        String message = I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, propertyName);
        parserErrors.add(message);
    }
    
    /**
     * Add parser error about a property which can't be parsed. Parser error message 
     * is generated with Constants#ERROR_PARSING.
     * 
     * @param propertyName name of the property which can't be parsed
     * @param value value of the property which can't be parsed
     * 
     * @see Constants#ERROR_PARSING
     */
    private void addParserError(String propertyName, String value) {
        String message = I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.ERROR_PARSING, propertyName, value);
        parserErrors.add(message);
    }
    
    /**
     * Add parser error about a property which can't be parsed. Parser error message 
     * is generated with Constants#ERROR_PARSING_WITH_EXCEPTION.
     * 
     * @param propertyName name of the property which can't be parsed
     * @param propertyValue value of the property which can't be parsed
     * @param e exception met during parsing
     * 
     * @see Constants#ERROR_PARSING_WITH_EXCEPTION
     */
    private void addError(String propertyName, String propertyValue, Exception e) {
        String message = I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(
                Constants.ERROR_PARSING_WITH_EXCEPTION, propertyName, propertyValue, e.getMessage());
        parserErrors.add(message);
    }
    
    /**
     * Add parser error about property not in bounds. Parser error message is
     * generated with Constants#ERROR_NOT_IN_BOUNDS
     * 
     * @param propertyName name of the property which can't be parsed
     * @param value parsed value which is not in bounds
     * @param comp String description of the bounds
     * 
     * @see Constants#ERROR_NOT_IN_BOUNDS
     */
    private void addNotInBoundsError(String propertyName, Object value, String comp) {
        String message = I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(
                Constants.ERROR_NOT_IN_BOUNDS, propertyName, value, comp);
        parserErrors.add(message);
    }
}
