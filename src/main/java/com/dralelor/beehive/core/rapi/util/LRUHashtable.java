package com.dralelor.beehive.core.rapi.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hashtable with a maximum size that drops its least recently used entry when a new one would
 * exceed it. Each entry is kept in a {@link ListNode} of a recency list; {@link #get(Object)} and
 * {@link #put(Object, Object)} make an entry the most recent. Subclasses observe removals and
 * clearing by overriding {@link #removeFromDelegate(Object)} and {@link #clearDelegate()}.
 */
public class LRUHashtable
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maximum size used by the no-argument constructor.
	 */
	public static final int DEFAULT_MAX_SIZE = 100;

	/**
	 * Every key here has exactly one node in the head-to-tail list, and every list node has its
	 * key here; all mutating code keeps both in step.
	 */
	private final Map<Object, ListNode> delegate = new HashMap<Object, ListNode>();

	/**
	 * Most recently used node, null when empty.
	 */
	private ListNode head;

	/**
	 * Least recently used node, null when empty.
	 */
	private ListNode tail;

	/**
	 * Not checked: with 0 or less, every put is evicted at once and the table stays empty.
	 */
	private int maxSize;

	/**
	 * Creates a table holding at most {@link #DEFAULT_MAX_SIZE} entries.
	 */
	public LRUHashtable()
	{
		this(DEFAULT_MAX_SIZE);
	}

	/**
	 * Creates a table holding at most the given number of entries.
	 *
	 * @param aMaxSize the maximum number of entries
	 */
	public LRUHashtable(int aMaxSize)
	{
		maxSize = aMaxSize;
	}

	/**
	 * Sets the maximum number of entries; the least recently used entries beyond it are removed.
	 *
	 * @param aMaxSize the maximum number of entries
	 */
	public synchronized void setMaxSize(int aMaxSize)
	{
		maxSize = aMaxSize;
		// Shrinking takes effect at once, e.g. 5 entries and a new maximum of 3 drop the two least
		// recently used.
		evict();
	}

	/**
	 * Returns the element stored under the key and makes the entry the most recently used.
	 *
	 * @param aKey the key
	 * @return the element, or null if there is none
	 */
	public synchronized Object get(Object aKey)
	{
		// A missing key and a key stored with a null element both return null.
		ListNode node = delegate.get(aKey);
		if (node == null)
		{
			return null;
		}
		unlink(node);
		linkFirst(node);
		return node.getElement();
	}

	/**
	 * Stores the element under the key as the most recently used entry, removing the least
	 * recently used entries beyond the maximum size.
	 *
	 * @param aKey the key
	 * @param aValue the element
	 * @return the element stored before under the key, or null
	 */
	public synchronized Object put(Object aKey, Object aValue)
	{
		Object previous = null;
		ListNode node = delegate.get(aKey);
		if (node != null)
		{
			previous = node.getElement();
			// Replacing keeps the same node and key, so the size does not grow and evict removes
			// nothing on its account.
			node.setElement(aValue);
			unlink(node);
		}
		else
		{
			node = new ListNode(aKey, aValue);
			delegate.put(aKey, node);
		}
		linkFirst(node);
		// Evicting after linkFirst keeps the new entry at the head, so with a maximum of at least
		// 1 it is never the one removed.
		evict();
		return previous;
	}

	/**
	 * Removes the entry stored under the key.
	 *
	 * @param aKey the key
	 * @return the removed element, or null if there was none
	 */
	public synchronized Object remove(Object aKey)
	{
		// Goes through the overridable hook, so subclasses see explicit removals as well as
		// evictions.
		ListNode node = (ListNode)removeFromDelegate(aKey);
		return node == null ? null : node.getElement();
	}

	/**
	 * Removes all entries.
	 */
	public synchronized void clear()
	{
		// Clearing does not call removeFromDelegate per key, so subclasses see it only through
		// clearDelegate.
		clearDelegate();
	}

	/**
	 * Returns the keys, most recently used first; the collection is a copy.
	 *
	 * @return the keys
	 */
	public synchronized Collection keys()
	{
		List<Object> result = new ArrayList<Object>(delegate.size());
		for (ListNode node = head; node != null; node = node.next)
		{
			result.add(node.getKey());
		}
		return result;
	}

	/**
	 * Returns the elements, most recently used first; the enumeration reads a copy.
	 *
	 * @return the elements
	 */
	public synchronized Enumeration elements()
	{
		List<Object> result = new ArrayList<Object>(delegate.size());
		for (ListNode node = head; node != null; node = node.next)
		{
			result.add(node.getElement());
		}
		return Collections.enumeration(result);
	}

	/**
	 * Returns the list node stored under the key without changing its recency.
	 *
	 * @param aKey the key
	 * @return the {@link ListNode}, or null if there is none
	 */
	protected Object getFromDelegate(Object aKey)
	{
		return delegate.get(aKey);
	}

	/**
	 * Removes the entry stored under the key. Every removal, eviction included, goes through here.
	 *
	 * @param aKey the key
	 * @return the removed {@link ListNode}, or null if there was none
	 */
	protected Object removeFromDelegate(Object aKey)
	{
		ListNode node = delegate.remove(aKey);
		if (node != null)
		{
			unlink(node);
		}
		return node;
	}

	/**
	 * Removes all entries.
	 */
	protected void clearDelegate()
	{
		delegate.clear();
		head = null;
		tail = null;
	}

	@Override
	public synchronized String toString()
	{
		StringBuilder result = new StringBuilder("{");
		for (ListNode node = head; node != null; node = node.next)
		{
			if (node != head)
			{
				result.append(", ");
			}
			result.append(node.getKey()).append('=').append(node.getElement());
		}
		return result.append('}').toString();
	}

	private void evict()
	{
		// An override of removeFromDelegate must still remove the key, otherwise the same tail is
		// picked again and this loop does not end.
		while (delegate.size() > maxSize && tail != null)
		{
			removeFromDelegate(tail.getKey());
		}
	}

	private void linkFirst(ListNode node)
	{
		// Precondition: node is not in the list. Callers unlink it first, otherwise its old
		// neighbours keep pointing at it.
		node.previous = null;
		node.next = head;
		if (head != null)
		{
			head.previous = node;
		}
		head = node;
		if (tail == null)
		{
			tail = node;
		}
	}

	private void unlink(ListNode node)
	{
		// A node with no previous link is either the head or not in the list; only the head case
		// changes head. Example: unlinking the sole node sets both head and tail to null.
		if (node.previous != null)
		{
			node.previous.next = node.next;
		}
		else if (head == node)
		{
			head = node.next;
		}
		if (node.next != null)
		{
			node.next.previous = node.previous;
		}
		else if (tail == node)
		{
			tail = node.previous;
		}
		// Cleared so a node linked again carries no stale neighbours.
		node.previous = null;
		node.next = null;
	}
}
