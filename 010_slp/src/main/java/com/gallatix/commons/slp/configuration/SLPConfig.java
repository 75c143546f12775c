/*
 * Reads every SLP setting once, in the constructor, from a PropertiesParser, with each property
 * name prefixed, and keeps the results in fields that the MBean getters expose. Malformed timeout
 * lists and key files that fail to load are reported as messages in the parser's error list. When
 * security is on, the private and public DSA keys are read from PEM files or classpath resources.
 * A key is handed out only when asked for under the configured SPI name.
 */
package com.gallatix.commons.slp.configuration;

import static com.gallatix.commons.slp.configuration.SLPConfigConstants.*;

import com.gallatix.commons.Constants;
import com.gallatix.commons.properties.BoundsFactory;
import com.gallatix.commons.properties.PropertiesParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.management.StandardMBean;

import org.apache.commons.lang.StringUtils;

/**
 * The SLP settings, read with a {@link PropertiesParser}. Problems go into the parser's error set;
 * the constructor never throws. With security on, the DSA keys of the SPI are read from PEM files
 * (PKCS#8 private key, X.509 public key).
 */
public class SLPConfig extends StandardMBean implements SLPConfigurationMBean
{
    private final String prefix;
    private boolean enabled;
    private int port;
    private String scopes;
    private Locale locale;
    private int mtu;
    /**
     * Holds trimmed, non-blank entries from the comma-separated property, in the configured order.
     */
    private List<String> daAddresses = new ArrayList<String>();
    private int mcastMaxWait;
    private int[] mcastTimeouts;
    private int mcastTTL;
    private int[] datagramTimeouts;
    private boolean securityEnabled;
    private String spi;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    /**
     * SLPConfig without a property prefix.
     *
     * @param parser parses the properties and collects the errors
     */
    public SLPConfig(PropertiesParser parser)
    {
        this(parser, "");
    }

    /**
     * @param parser parses the properties and collects the errors
     * @param prefix put in front of every property name
     */
    public SLPConfig(PropertiesParser parser, String prefix)
    {
        // Makes this object the implementation of the SLPConfigurationMBean interface; false makes
        // it a standard MBean rather than an MXBean.
        super(SLPConfigurationMBean.class, false);
        this.prefix = prefix;
        enabled = parser.parseBoolean(prefix + ENABLED);
        port = parser.parseInteger(prefix + PORT, PORT_DEFAULT);
        scopes = parser.parseString(prefix + SCOPES, SCOPES_DEFAULT);
        // The whole configured string becomes the language of the Locale.
        locale = new Locale(parser.parseString(prefix + LOCALE, LOCALE_DEFAULT));
        mtu = parser.parseInteger(prefix + MTU, BoundsFactory.getIntBoundsGte(MTU_MIN), MTU_DEFAULT);
        // StringUtils.split drops empty tokens but keeps blank ones, so "a, ,b" gives "a", " " and
        // "b"; the check below drops the " ".
        for (String addr : StringUtils.split(parser.parseString(prefix + DA_ADDRESSES, DA_ADDRESSES_DEFAULT), ','))
        {
            if (StringUtils.isNotBlank(addr))
            {
                daAddresses.add(addr.trim());
            }
        }
        mcastMaxWait = parser.parseInteger(prefix + MCAST_MAX_WAIT, MCAST_MAX_WAIT_DEFAULT);
        // parseTimeouts reads the prefix field, so it has to run after the prefix is set above; it
        // is given the key without the prefix.
        mcastTimeouts = parseTimeouts(parser, MCAST_TIMEOUTS);
        // The bounds exclude -1 and 256, so the TTL must lie in 0..255, the range of one unsigned
        // byte.
        mcastTTL = parser.parseInteger(prefix + MCAST_TTL, BoundsFactory.getIntBoundsGtLt(-1, 256),
            MCAST_TTL_DEFAULT);
        datagramTimeouts = parseTimeouts(parser, DATAGRAM_TIMEOUTS);
        securityEnabled = parser.parseBoolean(prefix + SECURITY_ENABLED, false);
        spi = parser.parseString(prefix + SPI, SPI_DEFAULT);
        // Keys are loaded only here, so with security off both keys stay null.
        if (securityEnabled)
        {
            String privFile = parser.parseString(prefix + PRIVATE_KEY);
            String passwd = parser.parseString(prefix + PRIVATE_KEY_PASSWD);
            String pubFile = parser.parseString(prefix + PUBLIC_KEY);
            try
            {
                // A blank file name leaves the key null and adds no error.
                if (StringUtils.isNotBlank(privFile))
                {
                    privateKey = (PrivateKey) loadKey(privFile, passwd, true);
                }
                if (StringUtils.isNotBlank(pubFile))
                {
                    publicKey = (PublicKey) loadKey(pubFile, null, false);
                }
            }
            catch (IOException | GeneralSecurityException e)
            {
                // The try covers both keys, so a failing private key also skips the public key,
                // and only one message is recorded.
                parser.getParserErrors().add("Failed to load SLP key: " + e.getMessage());
            }
        }
    }

    private int[] parseTimeouts(PropertiesParser parser, String key)
    {
        String[] values = StringUtils.split(parser.parseString(prefix + key, TIMEOUTS_DEFAULT), ',');
        // An entry that does not parse keeps 0 in its slot and adds an error, so "100,x" yields
        // {100, 0} and one error. A number below TIMEOUT_MIN is stored anyway but also reported.
        int[] timeouts = new int[values.length];
        for (int i = 0; i < values.length; i++)
        {
            try
            {
                timeouts[i] = Integer.parseInt(values[i].trim());
                if (timeouts[i] < TIMEOUT_MIN)
                {
                    parser.getParserErrors().add(prefix + key + ": Timeouts must be >= " + TIMEOUT_MIN
                        + " (" + values[i] + ")");
                }
            }
            catch (NumberFormatException e)
            {
                parser.getParserErrors().add(prefix + key + ": Invalid timeout (" + values[i] + ")");
            }
        }
        return timeouts;
    }

    /**
     * Reads a DSA key from a PEM file, "classpath:" names a resource.
     */
    private static Object loadKey(String location, String passwd, boolean isPrivate)
        throws IOException, GeneralSecurityException
    {
        InputStream in;
        // A "classpath:" location is looked up as a class loader resource after the prefix is
        // removed; getResourceAsStream returns null when the resource is missing, which becomes a
        // FileNotFoundException.
        if (location.startsWith(Constants.CP_PREFIX))
        {
            in = SLPConfig.class.getClassLoader().getResourceAsStream(location.substring(Constants.CP_PREFIX.length()));
            if (in == null)
            {
                throw new FileNotFoundException(location + " cannot be found");
            }
        }
        else
        {
            in = new FileInputStream(location);
        }
        String pem;
        try
        {
            // The finally block closes the stream even when reading fails.
            pem = new String(in.readAllBytes(), Constants.UTF8);
        }
        finally
        {
            in.close();
        }
        // The regex removes the dashed header and footer lines, such as "-----BEGIN PUBLIC
        // KEY-----"; the MIME decoder skips the line breaks of the Base64 body.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        KeyFactory factory = KeyFactory.getInstance("DSA");
        if (!isPrivate)
        {
            // A public key must be an X.509 SubjectPublicKeyInfo; the password is not used.
            return factory.generatePublic(new X509EncodedKeySpec(der));
        }
        // A header such as "BEGIN ENCRYPTED PRIVATE KEY" marks a password-protected PKCS#8
        // EncryptedPrivateKeyInfo, so the configured password is needed here.
        if (pem.contains("ENCRYPTED"))
        {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            // PBES2 names its cipher (such as PBEWithHmacSHA256AndAES_256) in its parameters
            String alg = "PBES2".equals(info.getAlgName()) ? info.getAlgParameters().toString() : info.getAlgName();
            SecretKeyFactory skf = SecretKeyFactory.getInstance(alg);
            Cipher cipher = Cipher.getInstance(alg);
            // The cipher uses a key derived from the password and the algorithm parameters stored
            // in the file; decryption yields the plain PKCS#8 key spec.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new PBEKeySpec(passwd.toCharArray())), info.getAlgParameters());
            return factory.generatePrivate(info.getKeySpec(cipher));
        }
        // Without the marker, the DER is read as an unencrypted PKCS#8 key.
        return factory.generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public String getScopes()
    {
        return scopes;
    }

    @Override
    public int getMcastMaxWait()
    {
        return mcastMaxWait;
    }

    @Override
    public int[] getMcastTimeouts()
    {
        // Returns the stored array itself, so changes made by a caller show up in this
        // configuration.
        return mcastTimeouts;
    }

    /**
     * @return the time to live of multicast requests
     */
    public int getMcastTTL()
    {
        return mcastTTL;
    }

    @Override
    public int[] getDatagramTimeouts()
    {
        return datagramTimeouts;
    }

    @Override
    public int getMTU()
    {
        return mtu;
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    @Override
    public boolean isSecurityEnabled()
    {
        return securityEnabled;
    }

    @Override
    public String getSPI()
    {
        return spi;
    }

    @Override
    public int getPort()
    {
        return port;
    }

    /**
     * @return the directory agent addresses, in the configured order
     */
    public List<String> getDaAddresses()
    {
        return daAddresses;
    }

    /**
     * @param spiName the security parameter index
     * @return the private key of that SPI, null if unknown or security is off
     */
    public PrivateKey getPrivateKey(String spiName)
    {
        // A null or different SPI name gives null, as does a key that was never loaded.
        return spi.equals(spiName) ? privateKey : null;
    }

    /**
     * @param spiName the security parameter index
     * @return the public key of that SPI, null if unknown or security is off
     */
    public PublicKey getPublicKey(String spiName)
    {
        return spi.equals(spiName) ? publicKey : null;
    }
}
