/*
 * An in-memory JNDI context for tests. It extends InitialContext but answers lookup, bind, rebind,
 * unbind and createSubcontext from its own HashMap. Only the first component of a Name is a map
 * key. A longer name is resolved recursively: the first component is looked up here, cast to
 * Context, and the rest of the name (getSuffix(1)) is passed to that context. Each String overload
 * parses with SimpleNameParser and delegates to its Name version, so the two behave the same.
 */
package com.gallatix.commons.naming;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class MockContext extends InitialContext {
  private final NameParser parser = new SimpleNameParser();
  /**
   * Values are either plain objects or nested MockContext instances created by createSubcontext;
   * nesting is what makes multi-component names resolvable.
   */
  private Map<String, Object> bindings = new HashMap<String, Object>();
  /**
   * Returned unchanged by getNameInNamespace; a subcontext gets just its own single component, not
   * the full path.
   */
  private String nameInNamespace;


  public MockContext(final String nameInNamespace) throws NamingException {
    super();
    this.nameInNamespace = nameInNamespace;
  }


  public MockContext(final boolean lazy, final String nameInNamespace) throws NamingException {
    super(lazy);
    this.nameInNamespace = nameInNamespace;
  }


  public MockContext(final Hashtable<?, ?> environment, final String nameInNamespace)
      throws NamingException {
    super(environment);
    this.nameInNamespace = nameInNamespace;
  }


  @Override
  public Object lookup(final Name name) throws NamingException {
    // Example: for the name [a, b], "a" is looked up here and must be a Context, which then
    // receives [b]. An absent key, or one bound to null, throws NameNotFoundException.
    if (name.size() == 1) {
      final Object obj = bindings.get(name.get(0));
      if (obj == null) {
        throw new NameNotFoundException();
      }
      return obj;
    } else {
      final Object obj = bindings.get(name.get(0));
      if (obj == null) {
        throw new NameNotFoundException();
      }
      // If the intermediate binding is not a Context, this cast throws ClassCastException rather
      // than a NamingException.
      final Context ctx = (Context) obj;
      return ctx.lookup(name.getSuffix(1));
    }
  }


  @Override
  public Object lookup(final String name) throws NamingException {
    return lookup(parser.parse(name));
  }


  @Override
  public void bind(final Name name, final Object obj) throws NamingException {
    // bind never overwrites: an existing non-null binding throws NameAlreadyBoundException; rebind
    // replaces an existing value.
    if (name.size() == 1) {
      final Object binding = bindings.get(name.get(0));
      if (binding != null) {
        throw new NameAlreadyBoundException();
      }
      bindings.put(name.get(0), obj);
    } else {
      final Object binding = bindings.get(name.get(0));
      if (binding == null) {
        // A missing intermediate context gives InvalidNameException here and in createSubcontext,
        // whereas lookup, rebind and unbind throw NameNotFoundException.
        throw new InvalidNameException();
      }
      final Context ctx = (Context) binding;
      ctx.bind(name.getSuffix(1), obj);
    }
  }


  @Override
  public void bind(final String name, final Object obj) throws NamingException {
    bind(parser.parse(name), obj);
  }


  @Override
  public void rebind(final Name name, final Object obj) throws NamingException {
    // rebind here needs an existing binding at the final component and throws
    // NameNotFoundException if there is none.
    if (name.size() == 1) {
      final Object binding = bindings.get(name.get(0));
      if (binding == null) {
        throw new NameNotFoundException();
      }
      bindings.put(name.get(0), obj);
    } else {
      final Object binding = bindings.get(name.get(0));
      if (binding == null) {
        throw new NameNotFoundException();
      }
      final Context ctx = (Context) binding;
      ctx.rebind(name.getSuffix(1), obj);
    }
  }


  @Override
  public void rebind(final String name, final Object obj) throws NamingException {
    rebind(parser.parse(name), obj);
  }


  @Override
  public void unbind(final Name name) throws NamingException {
    if (name.size() == 1) {
      final Object binding = bindings.get(name.get(0));
      if (binding == null) {
        throw new NameNotFoundException();
      }
      // The early return keeps a single-component name from falling through to the nested-context
      // path below.
      bindings.remove(name.get(0));
      return;
    }
    final Object binding = bindings.get(name.get(0));
    if (binding == null) {
      throw new NameNotFoundException();
    }
    final Context ctx = (Context) binding;
    ctx.unbind(name.getSuffix(1));
  }


  @Override
  public void unbind(final String name) throws NamingException {
    unbind(parser.parse(name));
  }


  @Override
  public Context createSubcontext(final Name name) throws NamingException {
    if (name.size() == 1) {
      final Object binding = bindings.get(name.get(0));
      if (binding != null) {
        throw new NameAlreadyBoundException();
      }
      // The subcontext is built with the single-argument constructor and starts with its own empty
      // bindings map.
      final Context context = new MockContext(name.get(0));
      bindings.put(name.get(0), context);
      return context;
    } else {
      final Object binding = bindings.get(name.get(0));
      if (binding == null) {
        throw new InvalidNameException();
      }
      final Context ctx = (Context) binding;
      return ctx.createSubcontext(name.getSuffix(1));
    }
  }


  @Override
  public Context createSubcontext(final String name) throws NamingException {
    return createSubcontext(parser.parse(name));
  }


  @Override
  public String getNameInNamespace() throws NamingException {
    return nameInNamespace;
  }
}
