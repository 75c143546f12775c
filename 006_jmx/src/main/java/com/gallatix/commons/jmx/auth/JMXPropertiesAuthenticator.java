package com.gallatix.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;
import com.gallatix.commons.passwd.PasswordEncryptor;
import com.gallatix.commons.properties.PropertiesLoader;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class authenticates any client of the JMX server and returns the roles associated with the users. The sources of
 * the information is a properties file which must be customised by an administrator. The sole purpose of this class is
 * to be used by the JMX Server to determine the identity of a client.
 *
 */
public class JMXPropertiesAuthenticator implements JMXAuthenticator
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JMXPropertiesAuthenticator.class);

	static final String LOGIN_CONFIG_NAME = "JMXPropertiesAuthenticator";

	private final Map<String, UserDetails> userDetails = new ConcurrentHashMap<String, UserDetails>();
	private final PasswordEncryptor cipher = new PasswordEncryptor();
	private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

	/**
	 * Inspects the users configuration file and loads the information about all the users.
	 *
	 * @param usersFileName
	 *            The name of the properties file containing the list of user.
	 * @throws IOException
	 *             If the the properties file can not be accessed and loaded into a {@link Properties} object.
	 */
	public JMXPropertiesAuthenticator(String usersFileName) throws IOException
	{
		initialize(PropertiesLoader.getInstance().load(usersFileName));
	}

	private void initialize(Properties props)
	{
		for (Map.Entry<Object, Object> entry : props.entrySet())
		{
			String user = (String) entry.getKey();
			UserDetails details = new UserDetails(user, (String) entry.getValue());
			userDetails.put(user, details);
		}
	}

	@Override
	public Subject authenticate(Object credentials)
	{
		String[] creds = getCredentialsStrings(credentials);

		validateCredentialsStrings(creds);

		if (!userDetails.containsKey(creds[0]))
		{
			String msg = translator.translate(Constants.ERROR_CREDS_UNKNOWN_USER, new Object[] { creds[0] });
			LOGGER.warn(msg);
			throw new SecurityException(msg);
		}

		UserDetails details = userDetails.get(creds[0]);
		checkPasswordMatch(creds, details);

		LOGGER.info("Authentication {}: success", creds[0]);

		return makeSubject(details, creds[0]);
	}

	private void checkPasswordMatch(String[] creds, UserDetails details) throws SecurityException
	{
		boolean passwdMatch = false;
		try
		{
			passwdMatch = cipher.decrypt(details.getPasswd()).equals(creds[1]);
		}
		catch (GeneralSecurityException e)
		{
			LOGGER.error("Failed to decrypt password", e);
		}

		if (!passwdMatch)
		{
			String msg = translator.translate(Constants.ERROR_CREDS_INVALID_PWD, new Object[] { creds[0] });
			LOGGER.warn(msg);
			throw new SecurityException(msg);
		}
	}

	private Subject makeSubject(UserDetails details, String userName)
	{
		Set<Principal> princ = Collections.<Principal> singleton(new JMXPrincipal(userName));
		Set<String> credentials = details.getRoles();

		return new Subject(true, princ, credentials, Collections.EMPTY_SET);
	}

	private void validateCredentialsStrings(String[] creds) throws SecurityException
	{
		if (creds.length != 2)
		{
			LOGGER.error("Credentials must be array of 2 strings not {}", creds.length);
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}

		if (StringUtils.isBlank(creds[0]))
		{
			LOGGER.error("Credentials must contains a user user name");
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}

		if (StringUtils.isBlank(creds[1]))
		{
			LOGGER.error("Credentials must contain a password");
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}
	}

	private String[] getCredentialsStrings(Object credentials) throws SecurityException
	{
		if (credentials == null)
		{
			LOGGER.error("Credentials required cannot be null");
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}

		if (!(credentials instanceof String[]))
		{
			LOGGER.error("Invalid credential type must be String[]");
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}

		return (String[]) credentials;
	}
}
