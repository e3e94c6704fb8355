/*
 * Builds a FormFieldDefinition from a parsed integer field element, then checks that the integer
 * field type turns "12" into the Integer 12 and "2.5" into the PARSE_ERROR marker.
 */
package com.dralelor.beehive.core.internal.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import com.dralelor.beehive.core.internal.forms.FormFieldImpl.FieldType;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldDefinition;

public class FormFieldImplTest
{
    @Test
    public void integerFieldRefusesAFraction() throws Exception
    {
        Element field = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<field formid=\"quantity\" type=\"integer\"/>".getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        FormFieldDefinition definition = new FormFieldDefinition(null);
        StringBuilder log = new StringBuilder();
        // loadFromDOM reports success as a boolean and writes its problems into the log, which
        // serves as the failure message here.
        assertTrue(log.toString(), definition.loadFromDOM(field, log));

        // The expected value is boxed to an Integer, so parse must return an Integer and not a
        // Long for this to pass.
        assertEquals(12, FieldType.tinteger.parse("12", definition));
        // assertSame demands the shared PARSE_ERROR instance itself, not an equal object.
        assertSame(FieldType.PARSE_ERROR, FieldType.tinteger.parse("2.5", definition));
    }
}
