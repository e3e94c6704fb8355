/*
 * Writes a small descriptor with one menu action and loads it through the ExtensionLoader
 * singleton. The action has a name and a description in two languages. Each localized list is
 * flattened into lang=value; pairs, so one assertion compares the languages, the values and their
 * order.
 */
package com.dralelor.component.foundation.internal.bmextensions.deprecated;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuAction;

/**
 * Old style Business Manager extension descriptors, as ExtensionMgr loads those that do not validate against
 * the current schema.
 */
public class ExtensionLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void menuActionKeepsTheNameAndDescriptionOfEveryLanguage() throws Exception
    {
        File file = folder.newFile("bm_extensions.xml");
        // There is no namespace or schema reference, and each name and description appears once
        // per xml:lang value.
        FileUtils.writeStringToFile(file, "<extensions><menuaction id=\"orders\" menupath=\"shop\">"
                        + "<name xml:lang=\"x-default\">Orders</name><name xml:lang=\"de\">Bestellungen</name>"
                        + "<description xml:lang=\"x-default\">All orders</description>"
                        + "<description xml:lang=\"de\">Alle Bestellungen</description>"
                        + "<exec pipeline=\"Order\" node=\"List\"/></menuaction></extensions>", StandardCharsets.UTF_8);

        // The menu action is the only child of extensions, so it is element 0 of the mixed list.
        JAXMenuAction action = (JAXMenuAction)ExtensionLoader.getInstance().loadBMExtention(file)
                        .getMenuitemOrMenuactionOrDialogaction().get(0);

        // x-default is expected back as default, and the document order of the languages is kept.
        assertEquals("default=Orders;de=Bestellungen;", text(action.getName()));
        assertEquals("default=All orders;de=Alle Bestellungen;", text(action.getDescription()));
    }

    /**
     * Appends lang=value; for each entry in list order, and an empty list gives an empty string.
     */
    private static String text(List<JAXLocalizedString> strings)
    {
        StringBuilder text = new StringBuilder();
        for (JAXLocalizedString string : strings)
        {
            text.append(string.getLang()).append('=').append(string.getValue()).append(';');
        }
        return text.toString();
    }
}
