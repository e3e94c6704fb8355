package com.dralelor.beehive.core.internal.slot;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a collection of slot configuration evaluation results.
 */
public class SlotEvaluation
{
	/**
	 * Null means no cache time was set. The int constructor always sets a value, while the
	 * no-argument constructor leaves it null.
	 */
	private Integer cacheTime;
	private final ArrayList<Entry> entries;

	/**
	 * Creates a new slot evaluation.
	 */
	public SlotEvaluation()
	{
		// Callers must handle a null cache time from getCacheTime() for evaluations built this
		// way.
		this.cacheTime = null;
		this.entries = new ArrayList<Entry>();
	}

	/**
	 * Creates a slot evaluation with the specified cache time.
	 * 
	 * @param cacheTime
	 *            The cache time for the evaluation.
	 */
	public SlotEvaluation(int cacheTime)
	{
		this();

		// The int is boxed here, so this constructor never yields a null cache time.
		this.setCacheTime(cacheTime);
	}

	/**
	 * Sets the cache time for this evaluation.
	 * 
	 * @param cacheTime
	 *            The cache time for this evaluation.
	 */
	public void setCacheTime(Integer cacheTime)
	{
		this.cacheTime = cacheTime;
	}

	/**
	 * Gets the cache time for this evaluation.
	 * 
	 * @return The cache time for this evaluation.
	 */
	public Integer getCacheTime()
	{
		return this.cacheTime;
	}

	/**
	 * Adds an evaluation entry to this evaluation.
	 * 
	 * @param entry
	 *            The entry to add to this evaluation.
	 */
	public void add(Entry entry)
	{
		this.entries.add(entry);
	}

	/**
	 * Gets the entries of this evaluation.
	 * 
	 * @return The entries of this evaluation.
	 */
	public List<Entry> getEntries()
	{
		// Returns a copy, so callers cannot add or remove entries except through add(); the Entry
		// objects themselves are shared.
		return new ArrayList<Entry>(this.entries);
	}

	/**
	 * This class represents an evaluation result entry.
	 */
	public static class Entry
	{
		private final String slotConfigurationUUID;
		private final String content;
		private final String personalizationHash;

		/**
		 * Creates a new evaluation result entry.
		 * 
		 * @param slotConfigurationUUID
		 *            The UUID of the evaluated slot configuration.
		 * @param content
		 *            The content resulting from the evaluation.
		 */
		public Entry(String slotConfigurationUUID, String content)
		{
			// The personalization hash stays null, and getPersonalizationHash() reports that as
			// "none set".
			this(slotConfigurationUUID, content, null);
		}

		/**
		 * Creates a new evaluation result entry.
		 * 
		 * @param slotConfigurationUUID
		 *            The UUID of the evaluated slot configuration.
		 * @param content
		 *            The content resulting from the evaluation.
		 * @param personalizationHash
		 *            The personalization hash of the content result.
		 */
		public Entry(String slotConfigurationUUID, String content, String personalizationHash)
		{
			this.slotConfigurationUUID = slotConfigurationUUID;
			this.content = content;
			this.personalizationHash = personalizationHash;
		}

		/**
		 * Gets the UUID of the evaluated slot configuration.
		 * 
		 * @return The UUID of the evaluated slot configuration.
		 */
		public String getSlotConfigurationUUID()
		{
			return this.slotConfigurationUUID;
		}

		/**
		 * Returns the content result of this evaluation entry.
		 * 
		 * @return The content result of this evaluation entry.
		 */
		public String getContent()
		{
			return this.content;
		}

		/**
		 * Returns the personalization hash of the content result.
		 * 
		 * @return The personalization hash or <code>null</code> if none was set.
		 */
		public String getPersonalizationHash()
		{
			return this.personalizationHash;
		}
	}
}
