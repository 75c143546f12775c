package com.gallatix.commons.alerts;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.mockito.Mockito;

/**
 * Initial context factory for tests: a lookup returns what was bound under the name, and an
 * unbound name throws NameNotFoundException with the name as its message.
 */
public class MockInitialContextFactory implements InitialContextFactory {

	private static final Map<String, Object> BOUND = new ConcurrentHashMap<String, Object>();

	public static void bind(String name, Object obj) {
		BOUND.put(name, obj);
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Context context = Mockito.mock(Context.class);
		Mockito.when(context.lookup(Mockito.anyString())).thenAnswer(invocation -> {
			String name = invocation.getArgument(0);
			Object obj = BOUND.get(name);
			if (obj == null) {
				throw new NameNotFoundException(name);
			}
			return obj;
		});
		return context;
	}
}
