package com.gallatix.commons.iterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The IteratorHolder class is used in scenario where there are lots of results
 * to return and for performance reasons they have to be paged.
 * @param <T> The type of the object in the list.
 */
public class IteratorHolder<T extends Serializable> implements Serializable, Iterator<T> {
	/**
	 * The serialVersionUID.
	 */
	private static final long serialVersionUID = 6328071979212410587L;

	/**
	 * The list is kept by reference. Serialization works only if the actual list implementation is
	 * Serializable.
	 */
	private List<T> list;

	private boolean moreAvailable;

	/**
	 * Transient, so after deserialization hasNext() rebuilds it from the list.
	 */
	private transient Iterator<T> iterator;

	private final long id;

	/**
	 * Instantiates a new iterator holder.
	 *
	 * @param list the list with all the items. This must be the first page in due time to use the {@link #clear()} method
	 * @param moreAvailable true if there is more results to return
	 * @param id the client id of the holder
	 */
	public IteratorHolder(final List<T> list, final boolean moreAvailable, final long id) {
		super();
		this.list = list;
		this.moreAvailable = moreAvailable;
		this.id = id;
	}

	@Override
	public boolean hasNext() {
		if (iterator == null) {
			iterator = list.iterator();
		}

		return iterator.hasNext();
	}

	@Override
	public T next() {
		hasNext();
		return iterator.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Checks if there is more results to be retrieved.
	 *
	 * @return true, if is more available
	 */
	public boolean isMoreAvailable() {
		return moreAvailable;
	}

	/**
	 * Sets a value indicating if there is more data available.
	 * @param moreAvailable the moreAvailable to set
	 */
	public void setMoreAvailable(final boolean moreAvailable) {
		this.moreAvailable = moreAvailable;
	}

	/**
	 * Sets the list.
	 * @param list the list to set
	 */
	public void setList(final List<T> list) {
		this.list = list;
		// Iteration restarts at the beginning of the new list.
		iterator = list.iterator();
	}

	/**
	 * Gets the id, i.e. the origin client id of the holder.
	 *
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * Clears the list and marks that no more results are available.
	 */
	public void clear() {
		// A new list is assigned rather than the old one emptied, so the caller's list is left
		// untouched.
		list = new ArrayList<>();
		iterator = list.iterator();
		moreAvailable = false;
	}

	/**
	 * Gets the list of items in the container.
	 *
	 * @return the list of items
	 */
	public List<T> getList() {
		return list;
	}
}
