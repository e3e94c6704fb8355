package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormField;
import com.dralelor.beehive.core.capi.forms.FormFieldOption;
import com.dralelor.beehive.core.capi.forms.FormFieldOptions;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldOptionDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldOptionsDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * FormFieldOptionsImpl implements a List interface, but owns a reference to
 * a HashMap that enables quick-retrieval of FormFieldOptions
 */
public class FormFieldOptionsImpl implements FormFieldOptions {

	/** parent form field owning these options */
	private final FormFieldImpl _parent;
	/** the definition with which we created the options */
	private final FormFieldOptionsDefinition _definition;
	/**
	 * actual option list, will be created on demand, based on the definition OR
	 * by attempting to write to this collection
	 */
	private List<FormFieldOption> _elements = null;
	/** Map of ID to FormFieldOption object */
	private HashMap<String, FormFieldOption> optionMap = null;
	/** Serial ID */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the owning form field for the options collection
	 * @param definition
	 *            the pre-configured definition for the options
	 */
	public FormFieldOptionsImpl(FormFieldImpl parent, FormFieldOptionsDefinition definition) {
		this._parent = parent;
		this._definition = definition;
	}

	/**
	 * Adds an option to the list and the lookup map.
	 * 
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	@Override
	public boolean add(FormFieldOption option) {
		ensureCollections();

		// A second option with the same ID replaces the first in the map, while the list keeps
		// both entries.
		optionMap.put(option.getOptionId(), option);

		return _elements.add(option);
	}

	/**
	 * Gets called to make sure that the lookup map and list are initialized
	 */
	private void ensureCollections() {
		// The map marks initialization: once it exists, the definition is never read again to
		// build options.
		if (null != optionMap) {
			return;
		}

		optionMap = new HashMap<String, FormFieldOption>();
		_elements = new ArrayList<FormFieldOption>();
		FormFieldOptionImpl ffoi;

		for (FormFieldOptionDefinition opt : _definition) {
			// Options built here get a null owner, so their later setters do not call setOption.
			ffoi = new FormFieldOptionImpl(_parent, opt, null);
			_elements.add(ffoi);
			optionMap.put(ffoi.getOptionId(), ffoi);
		}
	}

	/**
	 * Internal method, gets called when an option's object, label or value
	 * changes
	 * 
	 * @param ffoi
	 *            the option that was just set
	 */
	void setOption(FormFieldOptionImpl ffoi) {
		ensureCollections();

		// Every list entry with a matching ID is replaced, so list and map both point to this
		// instance.
		optionMap.put(ffoi.getOptionId(), ffoi);

		for (int i = 0; i < _elements.size(); i++) {
			FormFieldOption fieldOption = _elements.get(i);
			if (ffoi.getOptionId().equals(fieldOption.getOptionId())) {
				_elements.set(i, ffoi);
			}
		}
	}

	/**
	 * Gets an option by its ID, or null if there is none.
	 * 
	 * @see com.dralelor.beehive.core.capi.forms.FormFieldOptions#get(java.lang.String)
	 */
	@Override
	public FormFieldOption get(String key) {
		// only the map has a get(String key) method
		if (null == optionMap) {
			// keep it quick unless needed
			for (FormFieldOptionDefinition opt : _definition) {
				// Before the collections exist, each call returns a fresh option bound to this
				// collection; changing it through a setter fills the collections.
				if (opt.getOptionId().equals(key)) {
					return new FormFieldOptionImpl(_parent, opt, this);
				}
			}

			return null;
		}

		return optionMap.get(key);
	}

	@Override
	public int size() {
		// look through the compiled list, if it's there
		if (null != _elements)
			return _elements.size();

		// Until the collections exist, counts and membership come from the definition, so contains
		// compares against definition objects rather than option instances.
		return _definition.size();
	}

	@Override
	public boolean isEmpty() {
		if (null != _elements)
			return _elements.isEmpty();

		return _definition.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		if (null != _elements)
			return _elements.contains(o);

		return _definition.contains(o);
	}

	@Override
	public Iterator<FormFieldOption> iterator() {
		if (null != _elements)
			return _elements.iterator();

		// Each next() builds a new option, so two iterations over the same definition give
		// different instances.
		return new FormFieldOptionIterator(_parent, _definition.iterator(), this);
	}

	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean addAll(Collection<? extends FormFieldOption> c) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean addAll(int index, Collection<? extends FormFieldOption> c) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public void clear() {
		// Builds the collections first so that clearing is not undone by a later rebuild from the
		// definition; the list and the map are both emptied.
		ensureCollections();
		_elements.clear();
		optionMap.clear();
	}

	@Override
	public FormFieldOption get(int index) {
		if (null != _elements)
			return _elements.get(index);

		// Like get(String), a fresh instance per call until the collections exist.
		return new FormFieldOptionImpl(_parent, _definition.get(index), this);
	}

	@Override
	public FormFieldOption set(int index, FormFieldOption element) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public void add(int index, FormFieldOption element) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public FormFieldOption remove(int index) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public int indexOf(Object o) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public int lastIndexOf(Object o) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public ListIterator<FormFieldOption> listIterator() {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public ListIterator<FormFieldOption> listIterator(int index) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	@Override
	public List<FormFieldOption> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("not supported for forms");
	}

	/**
	 * Lazily wraps definition entries as options owned by the collection, so setters on them fill
	 * its list and map.
	 */
	private static class FormFieldOptionIterator implements Iterator<FormFieldOption> {
		private FormField _parent;

		private final Iterator<FormFieldOptionDefinition> it;
		private FormFieldOptionsImpl _owner;

		private FormFieldOptionIterator(FormField parent, Iterator<FormFieldOptionDefinition> it,
				FormFieldOptionsImpl owner) {
			this._parent = parent;
			this.it = it;
			this._owner = owner;
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public FormFieldOption next() {
			return new FormFieldOptionImpl(_parent, it.next(), _owner);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("cannot remove from form definition");
		}
	}
}
