package com.dralelor.beehive.core.rapi.util;

import java.io.Serializable;

/**
 * Node of the doubly linked recency list of an {@link LRUHashtable}: the stored element, the key
 * it is stored under and the neighbouring nodes.
 */
public class ListNode
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Final so eviction can look the map entry up again from the tail node.
	 */
	private final Object key;
	private Object element;
	/**
	 * Package-private so LRUHashtable relinks nodes directly; null at the head or tail end and
	 * while unlinked.
	 */
	ListNode previous;
	ListNode next;

	/**
	 * Creates a node for the given key and element.
	 *
	 * @param aKey the key the element is stored under
	 * @param anElement the element
	 */
	public ListNode(Object aKey, Object anElement)
	{
		key = aKey;
		element = anElement;
	}

	/**
	 * Returns the key the element is stored under.
	 *
	 * @return the key
	 */
	public Object getKey()
	{
		return key;
	}

	/**
	 * Returns the stored element.
	 *
	 * @return the element
	 */
	public Object getElement()
	{
		return element;
	}

	/**
	 * Replaces the stored element.
	 *
	 * @param anElement the new element
	 */
	void setElement(Object anElement)
	{
		element = anElement;
	}
}
