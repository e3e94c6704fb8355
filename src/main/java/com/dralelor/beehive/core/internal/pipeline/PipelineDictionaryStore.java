package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.primitives.Ints;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a session's recent pipeline dictionaries by ID in two tiers: a few held firmly, the rest
 * softly.
 */
public class PipelineDictionaryStore
{
    final Cache<Integer, PipelineDictionary> firstLevel;
    final Cache<Integer, PipelineDictionary> secondLevel;

    /**
     * The maximum number of dictionaries to hold in this store.
     */
    static final int MAX_DICTIONARIES = 20;

    /**
     * The next pipeline dictionary ID to assign when creating new dictionary objects.
     */
    final AtomicInteger nextID = new AtomicInteger(0);

    public static class Settings {
        public int getNumberOfHardReferencedDictionaries() {
            String sCount = PropertyMgr.getInstance().getProperty(
                    "dralelor.session.dictionaryStore.numberOfHardReferences", "1");
            // A missing or non-numeric property falls back to one hard reference.
            Integer iCount = Ints.tryParse(sCount);
            return iCount != null ? iCount : 1;
        }
    }

    public PipelineDictionaryStore() {
        this(Ticker.systemTicker(), new Settings());
    }

    public PipelineDictionaryStore(Ticker ticker, Settings settings) {
        /*
         * We use two cache levels internally. The first level is meant to hold <i>n</i> PipelineDictionarys with hard
         * references, n being configured with {@link com.dralelor.beehive.core.capi.environment.PropertyMgr} (see
         * {@link com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryStore.Settings#getNumberOfHardReferencedDictionaries()}).
         * If an entry is evicted from level 1 (on access)it is moved into level 2.
         */
        firstLevel = CacheBuilder.newBuilder().maximumSize(settings.getNumberOfHardReferencedDictionaries()).ticker(ticker)
                .recordStats()
                .removalListener(new RemovalListener<Integer, PipelineDictionary>() {
                    @Override
                    public void onRemoval(RemovalNotification<Integer, PipelineDictionary> notification) {
                        // REPLACED means the same key was put again with a new value; only evicted
                        // or explicit removals move down to level 2.
                        if (notification.getCause() != RemovalCause.REPLACED) {
                            // Level 1 captures secondLevel in its listener, so level 2 must be
                            // built before anything is put into level 1.
                            secondLevel.put(notification.getKey(), notification.getValue());
                        }
                    }
                }).build();

        /*
         * The second level is meant to hold up to <tt>(MAX_DICTIONARIES - 1)</tt> further dictionaries
         * with <i>soft</i> references. If such a reference gets garbage collected the dictionary should be cleared via
         * {@link com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl#clear()}.
         */
        secondLevel = CacheBuilder.newBuilder()
                .maximumSize(MAX_DICTIONARIES - 1)
                .ticker(ticker)
                .softValues()
                .recordStats()
                .removalListener(new RemovalListener<Integer, PipelineDictionary>() {
                    @Override
                    public void onRemoval(RemovalNotification<Integer, PipelineDictionary> notification) {
                        // The value is null when the soft reference was already collected, so
                        // there is nothing left to clear.
                        PipelineDictionaryImpl pdict = (PipelineDictionaryImpl) notification.getValue();
                        if (pdict != null) {
                            pdict.clear();
                        }
                    }
                })
                .build();
    }

    /**
     * Returns the ID of the most recently stored pipeline dictionary.
     */
    public int getNextPipelineDictionaryID() {
        // Despite its name, this returns the ID of the dictionary last put, not a fresh one.
        return nextID.get();
    }

    /**
     * Add a new pipeline dictionary object to the store. Implementations should attempt to keep
     * around as many pipeline dictionary objects as possible but must not exceed the maximum
     * number of possible entries of MAX_DICTIONARIES.
     */
    public void putPipelineDictionary(PipelineDictionary aPipelineDictionary)
    {
        // The cast means only PipelineDictionaryImpl instances can be stored; any other type
        // throws ClassCastException.
        int id = ((PipelineDictionaryImpl) aPipelineDictionary).getPipelineDictionaryID();
        firstLevel.put(id, aPipelineDictionary);
        // tell the store the next ID to assign when creating new dictionary objects for this session
        nextID.set(id);
    }

    /**
     * Retrieve a pipeline dictionary with the specified ID, or null if it is not contained in the store.
     */
    public PipelineDictionary getPipelineDictionary(int anID) {
        // Level 1 is checked first; level 2 may have lost the entry to garbage collection and then
        // returns null.
        PipelineDictionary pdict = firstLevel.getIfPresent(anID);
        if (pdict == null) {
            pdict = secondLevel.getIfPresent(anID);
        }
        return pdict;
    }

    /**
     * Clears all pipeline dictionary objects.
     */
    public void clearAllPipelineDictionaries()
    {
        // Level 1 invalidation hands its entries to level 2, which the next call then clears, so
        // the order matters.
        firstLevel.invalidateAll();
        secondLevel.invalidateAll();
    }
}
