package dw.system;

import com.dralelor.core.script.capi.adapter.Adapter;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The script view of a pipeline dictionary: its entries are properties, read in their API form
 * and written in their internal form.
 */
public class PipelineDictionary extends Adapter implements NamedPropertySupport
{
    private final com.dralelor.beehive.core.capi.pipeline.PipelineDictionary pdict;

    /**
     * @param pdict the pipeline dictionary
     */
    public PipelineDictionary(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary pdict)
    {
        super(pdict);
        this.pdict = pdict;
    }

    @Override
    public boolean __has(String name)
    {
        // Answers from the dictionary's keys. CustomAttributes, by contrast, reports every name as
        // present.
        return pdict.containsKey(name);
    }

    @Override
    public Object __get(String name)
    {
        return AdapterFactory.toAPI(pdict.get(name));
    }

    @Override
    public void __put(String name, Object value)
    {
        // Writes go in internal form. __get converts back to API form.
        pdict.put(name, AdapterFactory.toInternal(value));
    }

    @Override
    public void __delete(String name)
    {
        pdict.remove(name);
    }

    @Override
    public boolean __empty()
    {
        // Emptiness is checked by asking for a first key instead of counting entries.
        return !pdict.createKeyIterator().hasNext();
    }

    @Override
    public Object[] __getIds()
    {
        // Keys are copied into a new array, so later changes to the dictionary do not alter the
        // returned ids.
        List<Object> keys = new ArrayList<>();
        for (Iterator<?> it = pdict.createKeyIterator(); it.hasNext();)
        {
            keys.add(it.next());
        }
        return keys.toArray();
    }

    /**
     * Creates the script views of pipeline dictionaries.
     */
    public static final class Factory
    {
        /**
         * Only the static wrap method is used. No instances are created.
         */
        private Factory()
        {
        }

        /**
         * @param pdict the pipeline dictionary
         * @return its script view
         */
        public static PipelineDictionary wrap(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary pdict)
        {
            return new PipelineDictionary(pdict);
        }
    }
}
