package com.dralelor.beehive.core.capi.search;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.search.sql.TextConditionScanner;
import com.dralelor.beehive.core.internal.search.sql.Token;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Full-text condition. Each term of the text is sorted into compulsory ("+"), inadmissible ("-")
 * or desirable (no prefix) lists. All text conditions use type code 3.
 */
public class QueryObjectTextCondition extends QueryObjectCondition {

    /*
      * The serial version uid.
      */
    private static final long serialVersionUID = 1946412097L;

    /*
      * stores the entered text to be found.
      */
    private String textCondition = null;

    /**
     * stores the text parts that must occur (i.e. "+"-operator).
 */
    private List<String> compulsoryAttributeValues = new LinkedList<String>();

    /**
 * stores the text parts that must not occur (i.e. "-"-operator).
 */
    private List<String> inadmissibleAttributeValues = new LinkedList<String>();

    /**
     * stores the text parts that should occur (i.e. neither "-" nor "+"-operator).
     */
    private List<String> desirableAttributeValues = new LinkedList<String>();

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     */
    public QueryObjectTextCondition(String attrName, int attributeCategory, int operation) {
        // Leaves the text condition null and all three lists empty until setTextCondition is
        // called.
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_STRING);
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attributeValues
     *            The iterator on the value.
     */
    public QueryObjectTextCondition(String attrName, int attributeCategory, int operation, Iterator attributeValues) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_STRING);
        // Concatenates the values with no separator, so "foo" and "bar" become "foobar". An empty
        // iterator yields an empty text condition.
        final StringBuilder textConditionBuffer = new StringBuilder(200);
        while (attributeValues.hasNext()) {
            textConditionBuffer.append(attributeValues.next());
        }
        setTextCondition(textConditionBuffer.toString());
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param textCondition
     *            The text condition of the value.
     */
    public QueryObjectTextCondition(String attrName, int attributeCategory, int operation, String textCondition) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_STRING);
        setTextCondition(textCondition);
    }

    /**
     * Returns an iterator that may be used to iterate over all compulsory attribute
     * values.	 
     * @return an iterator that may be used to iterate over all compulsory attribute
     * values.
     */
    public Iterator<String> createCompulsoryAttributeValuesIterator() {
        return compulsoryAttributeValues.iterator();
    }
			    
    /**
 * Returns an iterator that may be used to iterate over all inadmissible attribute
     * values.	 
 * @return an iterator that may be used to iterate over all inadmissible attribute
     * values.
 */
    public Iterator<String> createInadmissibleAttributeValuesIterator() {
        return inadmissibleAttributeValues.iterator();
    }

    /**
 * Returns an iterator that may be used to iterate over all desirable attribute values.
 * @return an iterator that may be used to iterate over all desirable attribute values.
 */
    public Iterator<String> createDesirableAttributeValuesIterator() {
        return desirableAttributeValues.iterator();
    }

    /**
     * Adds a compulsory attribute value to the set of compulsory ones.
     * @param the new compulsory attribute value to add.
     */
    public void addCompulsoryAttributeValues(String compulsoryAttribute) {
        // Null and all-whitespace values are ignored; other values are trimmed before they are
        // stored. Duplicates are kept.
        if (compulsoryAttribute != null) {
            compulsoryAttribute = compulsoryAttribute.trim();
            if (compulsoryAttribute.length() > 0) {
                compulsoryAttributeValues.add(compulsoryAttribute);
            }
        }
    }

    /**
     * Adds all specified compulsory attribute values to the set of compulsory ones.
     * @param an iterator of all compulsory attributes that should be added.
     */
    public void addCompulsoryAttributeValues(Iterator<String> compulsoryAttributes) {
        // Delegates per value, so each value is trimmed and empty values are dropped.
        while (compulsoryAttributes.hasNext()) {
            addCompulsoryAttributeValues(compulsoryAttributes.next());
        }
    }

    /**
 * Adds an inadmissible attribute value to the set of inadmissible ones.
 * @param the new inadmissible attribute value to add.
 */
    public void addInadmissibleAttributeValues(String inadmissibleAttribute) {
        if (inadmissibleAttribute != null) {
            inadmissibleAttribute = inadmissibleAttribute.trim();
            if (inadmissibleAttribute.length() > 0) {
                inadmissibleAttributeValues.add(inadmissibleAttribute);
            }
        }
    }

    /**
 * Adds all specified inadmissible attribute values to the set of inadmissible ones.
 * @param an iterator of all inadmissible attribute values that should be added.
 */
    public void addInadmissibleAttributeValues(Iterator<String> inadmissibleAttribute) {
        while (inadmissibleAttribute.hasNext()) {
            addInadmissibleAttributeValues(inadmissibleAttribute.next());
        }
    }

    /**
 * Adds a desirable attribute value to the set of desirable ones.
 * @param the new desirable attribute value to add.
 */
    public void addDesirableAttributeValues(String desirableAttribute) {
        if (desirableAttribute != null) {
            desirableAttribute = desirableAttribute.trim();
            if (desirableAttribute.length() > 0) {
                desirableAttributeValues.add(desirableAttribute);
            }
        }
    }

    /**
     * Adds all specified desirable attribute values to the set of desirable ones.
     * @param an iterator of all desirable attribute values that should be added.
     */
    public void addDesirableAttributeValues(Iterator<String> desirableAttribute) {
        while (desirableAttribute.hasNext()) {
            addDesirableAttributeValues(desirableAttribute.next());
        }
    }

    /**
     * Removes all compulsory attribute values.
     */
    public void clearCompulsoryAttributeValues() {
        compulsoryAttributeValues.clear();
    }

    /**
 * Removes all desirable attribute values.
 */
    public void clearDesirableAttributeValues() {
        desirableAttributeValues.clear();
    }

    /**
 * Removes all inadmissible attribute values.
 */
    public void clearInadmissibleAttributeValues() {
        inadmissibleAttributeValues.clear();
    }

    /**
     * Sets the text condition. Previously existing attribute values will be replaced
     * with the new normalised attribute values.
     * @param textCondition the new text condition.
     */
    public void setTextCondition(String textCondition) {
        // Cleared first so that a failed parse leaves the text condition null.
        this.textCondition = null;
        clearCompulsoryAttributeValues();
        clearInadmissibleAttributeValues();
        clearDesirableAttributeValues();
        try {
            // The lists are cleared above, so terms from earlier calls do not stay.
            parseCondition(new TextConditionScanner(textCondition));
            this.textCondition = textCondition;
        } catch (final QueryFormatException qfex) {
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1527", qfex);
            clearCompulsoryAttributeValues();
            clearInadmissibleAttributeValues();
            clearDesirableAttributeValues();
        }
    }

    /**
     * Returns the textual representation of the text condition.
     * @return the textual representation of the text condition.
     */
    public String getTextCondition() {
        return textCondition;
    }

    /*
     * Parses the given text condition and puts the single term parts into
     * the corresponding attribute sets.
     */
    private void parseCondition(TextConditionScanner scanner) throws QueryFormatException {
        Token token = scanner.nextToken();
        while (token.getToken() != 0) { // end of input
            if (token.getToken() == 1) { // "+": identifier is compulsory
                // The term following a prefix operator is parsed into the list that matches the
                // operator.
                token = scanner.nextToken();
                parseTerm(token, compulsoryAttributeValues);
            } else if (token.getToken() == 2) { // "-": identifier is inadmissible
                token = scanner.nextToken();
                parseTerm(token, inadmissibleAttributeValues);
            } else { // no operator; normal text search (desirable)
                parseTerm(token, desirableAttributeValues);
            }
            token = scanner.nextToken();
        }
        // Rejects text that only excludes terms, e.g. "-foo -bar". Such a search has nothing left
        // to match positively.
        if (inadmissibleAttributeValues.size() > 0 // negative conditions specified
                && compulsoryAttributeValues.isEmpty() // no positive conditions specified
        && desirableAttributeValues.isEmpty()) { // no normal text search specified
            throw new QueryFormatException("Prohibited (e.g. \'-foo -bar\') parameters only are not allowed."); //$NON-NLS-1$
        }
    } // parseCondition

    /*
     * Extracts a single term, encloses PHRASEs in double quotes, cuts overlong
     * values down to a trailing "*" and puts the result into the given list.
     */
    private void parseTerm(Token token, List<String> set) throws QueryFormatException {
        final int tokenType = token.getToken();
        // Terms that are empty after trimming are skipped silently, before the type check.
        String value = token.getStringValue().trim();
        if (value.length() == 0) {
            return;
        }
        // Values longer than 253 characters keep their first 252 characters plus "*". A
        // 300-character term therefore becomes 253 characters.
        if (value.length() > 253) {
            value = value.substring(0, 252).concat("*"); //$NON-NLS-1$
        }
        switch (tokenType) {
            case 4: // PHRASE
                // Phrases are stored wrapped in double quotes; identifiers are stored bare.
                set.add("\"" + value + "\"");
                break;
            case 5: // IDENT
                set.add(value);
                break;
            default:
                // Any other token type aborts the whole parse, and setTextCondition then clears
                // the lists.
                throw new QueryFormatException("Invalid query term (neither PHRASE nor IDENT)."); //$NON-NLS-1$
        }
    } // parseTerm

}
