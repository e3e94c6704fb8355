package com.dralelor.core.logging;

/**
 * A log message with "{}" placeholders that is formatted only when it is written: pass the result
 * of {@link #format(String, Object...)} to a logger as the message object, and the text is made
 * by {@link #toString()} if the logger writes the event at all.
 * <p>
 * Each "{}" takes the next argument in turn; "{}" without an argument stays as it is, and surplus
 * arguments are ignored.
 */
public final class Format
{
    private final String pattern;
    private final Object[] arguments;
    /**
     * Filled on the first toString. Later calls return that text even if the arguments have
     * changed since.
     */
    private String text;

    private Format(String pattern, Object[] arguments)
    {
        this.pattern = pattern;
        this.arguments = arguments;
    }

    /**
     * @param pattern the message with "{}" placeholders
     * @param arguments the values of the placeholders
     * @return the message, formatted when it is turned into text
     */
    public static Format format(String pattern, Object... arguments)
    {
        return new Format(pattern, arguments);
    }

    /**
     * @return the message with the placeholders replaced by the arguments
     */
    @Override
    public String toString()
    {
        if (this.text == null)
        {
            this.text = render();
        }
        return this.text;
    }

    private String render()
    {
        if (this.pattern == null)
        {
            // A null pattern renders as "null", as String.valueOf would render it.
            return "null";
        }
        // The 32 extra characters are room for argument text beyond the pattern length.
        StringBuilder result = new StringBuilder(this.pattern.length() + 32);
        int argument = 0;
        int from = 0;
        int at;
        // Example: "a {} b {}" with arguments [1] gives "a 1 b {}". "{}{}" with arguments [x, y,
        // z] gives "xy".
        while ((at = this.pattern.indexOf("{}", from)) >= 0)
        {
            result.append(this.pattern, from, at);
            // A null argument array counts as no arguments, so every placeholder stays as "{}".
            if (this.arguments != null && argument < this.arguments.length)
            {
                // A null argument prints as "null".
                result.append(String.valueOf(this.arguments[argument++]));
            }
            else
            {
                result.append("{}");
            }
            // Skips the two characters of "{}".
            from = at + 2;
        }
        // Appends the text after the last placeholder, or the whole pattern if it has none.
        result.append(this.pattern, from, this.pattern.length());
        return result.toString();
    }
}
