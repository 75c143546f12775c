package com.gallatix.commons.jmx.auth;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The details of one user of the JMX server, read from an entry <code>user=password,role,...</code> of the users
 * properties file: the password is the first comma separated field, the roles are the others.
 *
 */
public class UserDetails
{
	private final String userName;
	private final String passwd;
	private final Set<String> roles = new LinkedHashSet<String>();

	/**
	 * Parses the details of a user.
	 *
	 * @param userName
	 *            The name of the user.
	 * @param details
	 *            The password followed by the roles, separated by commas.
	 * @throws NullPointerException
	 *             If an argument is null.
	 */
	public UserDetails(String userName, String details)
	{
		Objects.requireNonNull(details, "details cannot be null");
		this.userName = Objects.requireNonNull(userName, "userName cannot be null");

		String[] fields = details.split(",");
		this.passwd = fields[0].trim();
		for (int i = 1; i < fields.length; i++)
		{
			roles.add(fields[i].trim());
		}
	}

	/**
	 * @return The name of the user.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @return The password, plain or encrypted as the file holds it.
	 */
	public String getPasswd()
	{
		return passwd;
	}

	/**
	 * @return The roles of the user.
	 */
	public Set<String> getRoles()
	{
		return Collections.unmodifiableSet(roles);
	}
}
