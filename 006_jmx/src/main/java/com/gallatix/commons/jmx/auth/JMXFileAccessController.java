package com.gallatix.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Access Controller that checks if a subject as an access role depending on the required access. If the role is
 * {@link #adminRole} then the subject is allowed to perform write and read operations. If the role is
 * {@link #monitorRole} then it is allowed to read only. Else access is denied.
 *
 *
 */
public class JMXFileAccessController extends JMXAccessController
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JMXFileAccessController.class);
	private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

	private final String adminRole;
	private final String monitorRole;

	/**
	 * Creates the access controller with the two roles.
	 * 
	 * @param adminRole
	 *            Administration role allow full access.
	 * @param monitorRole
	 *            Monitoring role allow read only access.
	 */
	public JMXFileAccessController(String adminRole, String monitorRole)
	{
		this.adminRole = adminRole;
		this.monitorRole = monitorRole;
	}

	@Override
	protected void checkAccess(AccessType requiredAccess)
	{
		AccessControlContext acc = AccessController.getContext();

		Subject subject = AccessController.doPrivileged(new PrivilegedAction<Subject>()
		{
			@Override
			public Subject run()
			{
				return Subject.getSubject(acc);
			}
		});

		if (subject == null)
		{
			// If no subject then allow by default.
			LOGGER.debug("No current subject");
			return;
		}
		else
		{
			LOGGER.debug("Check subject {}", subject.getPrincipals());
		}

		Set<String> roles = new HashSet<String>();
		Set<Object> pubCreds = subject.getPublicCredentials();
		for (Object object : pubCreds)
		{
			roles.add(object.toString());
		}

		if (requiredAccess == AccessType.READ && (roles.contains(adminRole) || roles.contains(monitorRole)))
		{
			return;
		}

		if (roles.contains(adminRole))
		{
			return;
		}

		LOGGER.warn("{} is denied access for the current {} operation", subject.getPrincipals(), requiredAccess);
		throw new SecurityException(translator.translate(Constants.ERROR_ACCESS_DENIED));
	}
}
