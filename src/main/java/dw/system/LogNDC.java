package dw.system;

import com.dralelor.core.script.capi.adapter.API;

import org.apache.log4j.NDC;

/**
 * The nested diagnostic context of the current thread, whose entries are added to every log
 * message the thread writes.
 */
public class LogNDC extends API
{
    /**
     * Adds an entry to the context.
     *
     * @param message the entry
     */
    public void push(String message)
    {
        // An entry stays until it is popped, so each push needs a matching pop on the same thread.
        NDC.push(message);
    }

    /**
     * Removes the last entry from the context.
     *
     * @return the removed entry, "" if the context is empty
     */
    public String pop()
    {
        return NDC.pop();
    }

    /**
     * @return the last entry of the context, "" if it is empty
     */
    public String peek()
    {
        return NDC.peek();
    }

    /**
     * Removes the whole context of the current thread.
     */
    public void remove()
    {
        // Clears the thread's stored context, for threads that are reused for later work.
        NDC.remove();
    }
}
