package com.gallatix.commons.web.i18n.tags;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * A JspWriter that keeps what is written in a buffer, or fails every write when asked to.
 */
public class MockJspWriter extends JspWriter {

	private final StringBuilder buffer = new StringBuilder();

	private boolean throwException;

	public MockJspWriter() {
		super(0, false);
	}

	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		if (throwException) {
			throw new IOException("Forced for test");
		}
		buffer.append(cbuf, off, len);
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

	@Override
	public void newLine() throws IOException {
		write(System.lineSeparator());
	}

	@Override
	public void print(boolean b) throws IOException {
		write(String.valueOf(b));
	}

	@Override
	public void print(char c) throws IOException {
		write(String.valueOf(c));
	}

	@Override
	public void print(int i) throws IOException {
		write(String.valueOf(i));
	}

	@Override
	public void print(long l) throws IOException {
		write(String.valueOf(l));
	}

	@Override
	public void print(float f) throws IOException {
		write(String.valueOf(f));
	}

	@Override
	public void print(double d) throws IOException {
		write(String.valueOf(d));
	}

	@Override
	public void print(char[] s) throws IOException {
		write(s);
	}

	@Override
	public void print(String s) throws IOException {
		write(String.valueOf(s));
	}

	@Override
	public void print(Object obj) throws IOException {
		write(String.valueOf(obj));
	}

	@Override
	public void println() throws IOException {
		newLine();
	}

	@Override
	public void println(boolean x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(char x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(int x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(long x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(float x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(double x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(char[] x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(String x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void println(Object x) throws IOException {
		print(x);
		newLine();
	}

	@Override
	public void clear() {
		buffer.setLength(0);
	}

	@Override
	public void clearBuffer() {
		buffer.setLength(0);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	@Override
	public int getRemaining() {
		return 0;
	}
}
