package com.gallatix.commons.web.i18n.tags;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

/**
 * A PageContext with a request that answers getLocale, page attributes and a {@link MockJspWriter}.
 */
@SuppressWarnings("deprecation")
public class MockPageContext extends PageContext {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private final JspWriter out = new MockJspWriter();

	private final ServletRequest request;

	public MockPageContext() {
		this(Locale.ENGLISH);
	}

	public MockPageContext(final Locale locale) {
		request = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletRequest.class }, (proxy, method, args) -> {
					if ("getLocale".equals(method.getName())) {
						return locale;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Override
	public ServletRequest getRequest() {
		return request;
	}

	@Override
	public JspWriter getOut() {
		return out;
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public void setAttribute(String name, Object value, int scope) {
		attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Object getAttribute(String name, int scope) {
		return attributes.get(name);
	}

	@Override
	public Object findAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public void removeAttribute(String name, int scope) {
		attributes.remove(name);
	}

	@Override
	public int getAttributesScope(String name) {
		return attributes.containsKey(name) ? PAGE_SCOPE : 0;
	}

	@Override
	public Enumeration<String> getAttributeNamesInScope(int scope) {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
			boolean needsSession, int bufferSize, boolean autoFlush) {
	}

	@Override
	public void release() {
	}

	@Override
	public HttpSession getSession() {
		return null;
	}

	@Override
	public Object getPage() {
		return null;
	}

	@Override
	public ServletResponse getResponse() {
		return null;
	}

	@Override
	public Exception getException() {
		return null;
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public void forward(String relativeUrlPath) {
	}

	@Override
	public void include(String relativeUrlPath) {
	}

	@Override
	public void include(String relativeUrlPath, boolean flush) {
	}

	@Override
	public void handlePageException(Exception e) {
	}

	@Override
	public void handlePageException(Throwable t) {
	}

	@Override
	public ExpressionEvaluator getExpressionEvaluator() {
		return null;
	}

	@Override
	public VariableResolver getVariableResolver() {
		return null;
	}

	@Override
	public ELContext getELContext() {
		return null;
	}
}
