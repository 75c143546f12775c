/*
 * Checks NamingHelper's two operations with a SimpleNameParser and a root context from
 * MockInitialContextFactory. getCosName turns a parsed JNDI name into CORBA NameComponents, and
 * bindAll stores a value under a slash path in a given context. A fresh parser is built before
 * each test, and each bind test builds its own root context, so no bindings carry over from one
 * test to the next.
 */
package com.gallatix.commons.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;

import org.junit.Before;
import org.junit.Test;
import org.omg.CosNaming.NameComponent;

public class NamingHelperTest {

	private NameParser parser;

	@Before
	public void before() throws Exception {
		parser = new SimpleNameParser();
	}

	@Test
	public void checknameToCosName() throws Exception {
		// Three slash-separated parts with no dot give three components, each id being the text of
		// its part; kind is not checked in this case.
		Name name = parser.parse("/some/where/else");
		NameComponent[] cosName = NamingHelper.getCosName(name);
		assertEquals(3, cosName.length);
		assertEquals("some", cosName[0].id);
		assertEquals("where", cosName[1].id);
		assertEquals("else", cosName[2].id);

		// A dot splits each part into id and kind, so "some.body" becomes id "some" with kind
		// "body".
		name = parser.parse("/some.body/where.is/else.here");
		cosName = NamingHelper.getCosName(name);
		assertEquals(3, cosName.length);
		assertEquals("some", cosName[0].id);
		assertEquals("body", cosName[0].kind);
		assertEquals("where", cosName[1].id);
		assertEquals("is", cosName[1].kind);
		assertEquals("else", cosName[2].id);
		assertEquals("here", cosName[2].kind);
		
		// The "ecn:" prefix adds no component: the result matches the first case exactly.
		name = parser.parse("ecn:/some/where/else");
		cosName = NamingHelper.getCosName(name);
		assertEquals(3, cosName.length);
		assertEquals("some", cosName[0].id);
		assertEquals("where", cosName[1].id);
		assertEquals("else", cosName[2].id);
	}

	@Test
	public void checkBindAllNoKinds() throws Exception {
		Name name = parser.parse("/some/where/else");
		Hashtable<Object, Object> env = new Hashtable<Object, Object>();
		// The factory's class name goes in under the standard JNDI key, though the factory is then
		// called directly rather than through InitialContext.
		env.put(Context.INITIAL_CONTEXT_FACTORY, MockInitialContextFactory.class.getName());

		MockInitialContextFactory icf = new MockInitialContextFactory();
		Context root = icf.getInitialContext(env);

		String str = "Hallo World";
		NamingHelper.bindAll("/some/where/else", str, root);
		assertEquals(str, root.lookup(name));

		str = "Hallo Jupiter";
		// Binding the same path a second time must replace the value rather than fail because the
		// name is already bound.
		NamingHelper.bindAll("/some/where/else", str, root);
		assertEquals(str, root.lookup(name));

		str = "Hallo Venus";
		// A one-part path binds straight under the root, and a plain string lookup finds it.
		NamingHelper.bindAll("/string", str, root);
		assertEquals(str, root.lookup("/string"));
	}

	@Test
	public void checkBindAllWithKinds() throws Exception {
		Name name = parser.parse("/some.body/where.is/else.here");
		Hashtable<Object, Object> env = new Hashtable<Object, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, MockInitialContextFactory.class.getName());

		MockInitialContextFactory icf = new MockInitialContextFactory();
		Context root = icf.getInitialContext(env);

		String str = "Hallo World";
		NamingHelper.bindAll("/some.body/where.is/else.here", str, root);
		assertEquals(str, root.lookup(name));

		str = "Hallo Jupiter";
		NamingHelper.bindAll("/some.body/where.is/else.here", str, root);
		assertEquals(str, root.lookup(name));
	}
	
	@Test
	public void coverPrivateCtor() throws Exception {
        // Exactly one declared constructor is expected; setAccessible(true) then lets newInstance
        // run it whatever its access modifier, with null standing for an empty argument list.
        Constructor<?>[] ctors = NamingHelper.class.getDeclaredConstructors();
        assertEquals(1, ctors.length);
        assertFalse(ctors[0].isAccessible());
        
        Constructor<?> ctor = ctors[0];
        ctor.setAccessible(true);
        ctor.newInstance((Object[])null);
        
    }
}
