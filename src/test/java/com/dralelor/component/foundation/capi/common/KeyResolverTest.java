package com.dralelor.component.foundation.capi.common;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Placeholders of a text, as ExtractCompressedFile resolves its configured file patterns.
 */
public class KeyResolverTest
{
    @Test
    public void resolvesPlaceholdersAndKeepsATrailingDollarSign()
    {
        // A "$" with no brace after it is left as it is, while ${File.separator} becomes the
        // platform separator.
        assertEquals("a" + File.separator + "b costs 10$", new KeyResolver().resolve("a${File.separator}b costs 10$"));
    }
}
