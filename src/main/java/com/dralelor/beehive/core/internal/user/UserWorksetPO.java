/*
 * Persistent workset record holding identity columns (name, creator, content type, type name),
 * flags, sort settings and several list-valued fields. Lists of attributes, elements and search
 * filters are stored as JSON text in char-array columns, and search terms as one encoded string.
 * Each list getter returns an empty list when its column is null; otherwise it decodes the column
 * once and caches the result in an ORMCalculatedAttributeAccessor. Each setter either clears the
 * column for a null or empty list, or encodes the list, stores it and primes the cache. Enum
 * fields are kept as their constant names.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.user.UserWorkset;
import com.dralelor.beehive.foundation.util.StringUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ORMCalculatedAttributeAccessor;
import com.dralelor.core.common.search.SearchFilter;
import com.dralelor.core.common.search.SearchFilterLogicalOperator;
import com.dralelor.core.transport.data.Records;
import com.dralelor.core.transport.io.Decoder;
import com.dralelor.core.transport.io.Encoder;
import com.dralelor.worksetsvc.client.WorksetElement;
import com.dralelor.worksetsvc.client.WorksetType;

import java.util.Collections;
import java.util.List;

@ORMClass(factoryClass = UserWorksetPOFactory.class)
public class UserWorksetPO extends PersistentObjectPO implements UserWorkset {

    /**
     * Per-instance cache slots 0 to 3 for the decoded lists; they are not columns themselves, and
     * each mirrors one stored text column.
     */
    private final ORMCalculatedAttributeAccessor<List<String>> attributes = new ORMCalculatedAttributeAccessor<List<String>>(
                    this, 0);

    private final ORMCalculatedAttributeAccessor<List<WorksetElement>> elements = new ORMCalculatedAttributeAccessor<List<WorksetElement>>(
                    this, 1);

    private final ORMCalculatedAttributeAccessor<List<SearchFilter>> searchFilters = new ORMCalculatedAttributeAccessor<List<SearchFilter>>(
                    this, 2);

    private final ORMCalculatedAttributeAccessor<List<String>> searchTerms = new ORMCalculatedAttributeAccessor<List<String>>(
                    this, 3);

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> name;

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> createdBy;

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> contentType;

    /**
     * Holds WorksetType.name(); getWorksetType converts it back.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> worksetTypeName;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Boolean> sharedFlag;

    /**
     * Holds the search terms as one string produced by StringUtils.encodeList.
     */
    public static AttributeAccessor<String> searchTerm;

    public static AttributeAccessor<String> sortField;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Boolean> sortAscendingFlag;

    public static AttributeAccessor<String> searchFilterOperatorName;

    /**
     * This and the next two columns hold JSON text as char arrays, converted through LegacyUtils
     * in their getters and setters.
     */
    public static AttributeAccessor<char[]> jsonAttributes;

    public static AttributeAccessor<char[]> jsonElements;

    public static AttributeAccessor<char[]> jsonSearchFilters;

    /**
     * Returns null when no type name is stored; Enum.valueOf throws IllegalArgumentException if
     * the stored name matches no WorksetType constant.
     */
    @Override
    public WorksetType getWorksetType() {
        final String worksetTypeName = getWorksetTypeName();
        return (worksetTypeName == null ? null : Enum.valueOf(WorksetType.class, worksetTypeName));
    }

    /**
     * Returns an immutable empty list while the column is null. Otherwise the JSON is decoded into
     * an AttributeList record on first access and the list is cached, so later calls skip
     * decoding.
     */
    @Override
    public List<String> getAttributes() {
        if (getJsonAttributes() == null)
            return Collections.emptyList();

        if (attributes.get() == null) {
            final AttributeList list = new Decoder().defaultStore().types(AttributeList.class).decode(getJsonAttributes());
            attributes.set(list.getAttributes());
        }
        return attributes.get();
    }

    /**
     * A null or empty list clears the column; the getter then returns an empty list because it
     * checks the column before the cache. A non-empty list is wrapped in an AttributeList record,
     * encoded and stored, and the given list is cached.
     */
    @Override
    public void setAttributes(List<String> attributes) {
        if (attributes == null || attributes.isEmpty())
            setJsonAttributes(null);
        else {
            final AttributeList list = Records.newRecord(AttributeList.class);
            list.setAttributes(attributes);
            setJsonAttributes(new Encoder().defaultStore().encode(list));
            this.attributes.set(attributes);
        }
    }

    /**
     * Same lazy decode-and-cache pattern as getAttributes, using the WorksetElementList record as
     * the JSON envelope.
     */
    @Override
    public List<WorksetElement> getElements() {
        if (getJsonElements() == null)
            return Collections.emptyList();

        if (elements.get() == null) {
            final WorksetElementList list = new Decoder().defaultStore().types(WorksetElementList.class).decode(
                            getJsonElements());
            elements.set(list.getElements());
        }
        return elements.get();
    }

    /**
     * Same clear-or-encode rule as setAttributes, wrapping the list in a WorksetElementList
     * record.
     */
    @Override
    public void setElements(List<WorksetElement> elements) {
        if (elements == null || elements.isEmpty())
            setJsonElements(null);
        else {
            final WorksetElementList list = Records.newRecord(WorksetElementList.class);
            list.setElements(elements);
            setJsonElements(new Encoder().defaultStore().encode(list));
            this.elements.set(elements);
        }
    }

    /**
     * Same lazy decode-and-cache pattern, with SearchFilterList as the envelope.
     */
    @Override
    public List<SearchFilter> getSearchFilters() {
        if (getJsonSearchFilters() == null)
            return Collections.emptyList();

        if (searchFilters.get() == null) {
            final SearchFilterList list = new Decoder().defaultStore().types(SearchFilterList.class).decode(
                            getJsonSearchFilters());
            searchFilters.set(list.getSearchFilters());
        }
        return searchFilters.get();
    }

    /**
     * Same clear-or-encode rule, wrapping the list in a SearchFilterList record.
     */
    @Override
    public void setSearchFilters(List<SearchFilter> searchFilters) {
        if (searchFilters == null || searchFilters.isEmpty())
            setJsonSearchFilters(null);
        else {
            final SearchFilterList list = Records.newRecord(SearchFilterList.class);
            list.setSearchFilters(searchFilters);
            setJsonSearchFilters(new Encoder().defaultStore().encode(list));
            this.searchFilters.set(searchFilters);
        }
    }

    /**
     * Returns null when no name is stored; otherwise Enum.valueOf, which throws for a name that
     * matches no constant.
     */
    @Override
    public SearchFilterLogicalOperator getSearchFilterOperator() {
        final String operatorName = getSearchFilterOperatorName();
        return (operatorName == null ? null : Enum.valueOf(SearchFilterLogicalOperator.class, operatorName));
    }

    /**
     * Stores the constant name, or null to clear it, so the getter can map it back.
     */
    @Override
    public void setSearchFilterOperator(final SearchFilterLogicalOperator searchFilterOperator) {
        setSearchFilterOperatorName(searchFilterOperator == null ? null : searchFilterOperator.name());
    }

    /**
     * Decoded once with StringUtils.decodeList, the counterpart of the encodeList call in the
     * setter, and then cached.
     */
    @Override
    public List<String> getSearchTerms() {
        if (getSearchTerm() == null)
            return Collections.emptyList();

        if (searchTerms.get() == null) {
            searchTerms.set(StringUtils.decodeList(getSearchTerm()));
        }
        return searchTerms.get();
    }

    /**
     * A null or empty list clears the stored string; the getter then returns an empty list without
     * consulting the cache.
     */
    @Override
    public void setSearchTerms(List<String> searchTerms) {
        if (searchTerms == null || searchTerms.isEmpty())
            setSearchTerm(null);
        else {
            setSearchTerm(StringUtils.encodeList(searchTerms));
            this.searchTerms.set(searchTerms);
        }
    }

    @Override
    public String getName() {
        return name.get(this);
    }

    @Override
    public void setName(String aValue) {
        name.set(this, aValue);
    }

    @Override
    public String getCreatedBy() {
        return createdBy.get(this);
    }

    public void setCreatedBy(String aValue) {
        createdBy.set(this, aValue);
    }

    public String getWorksetTypeName() {
        return worksetTypeName.get(this);
    }

    public void setWorksetTypeName(String aValue) {
        worksetTypeName.set(this, aValue);
    }

    @Override
    public String getContentType() {
        return contentType.get(this);
    }

    public void setContentType(String aValue) {
        contentType.set(this, aValue);
    }

    @Override
    public boolean isShared() {
        return sharedFlag.get(this);
    }

    @Override
    public void setShared(boolean aFlag) {
        sharedFlag.set(this, aFlag);
    }

    public String getSearchTerm() {
        return searchTerm.get(this);
    }

    public void setSearchTerm(String aValue) {
        searchTerm.set(this, aValue);
    }

    @Override
    public String getSortField() {
        return sortField.get(this);
    }

    @Override
    public void setSortField(String aValue) {
        sortField.set(this, aValue);
    }

    @Override
    public boolean isSortAscending() {
        return sortAscendingFlag.get(this);
    }

    @Override
    public void setSortAscending(boolean aFlag) {
        sortAscendingFlag.set(this, aFlag);
    }

    public String getSearchFilterOperatorName() {
        return searchFilterOperatorName.get(this);
    }

    public void setSearchFilterOperatorName(String aValue) {
        searchFilterOperatorName.set(this, aValue);
    }

    /**
     * Converts the stored char array to String through LegacyUtils; getAttributes treats a null
     * result as "no attributes".
     */
    public String getJsonAttributes() {
        return LegacyUtils.toStr(jsonAttributes.get(this));
    }

    public void setJsonAttributes(String aValue) {
        jsonAttributes.set(this, LegacyUtils.toCharArray(aValue));
    }

    public String getJsonElements() {
        return LegacyUtils.toStr(jsonElements.get(this));
    }

    public void setJsonElements(String aValue) {
        jsonElements.set(this, LegacyUtils.toCharArray(aValue));
    }

    public String getJsonSearchFilters() {
        return LegacyUtils.toStr(jsonSearchFilters.get(this));
    }

    public void setJsonSearchFilters(String aValue) {
        jsonSearchFilters.set(this, LegacyUtils.toCharArray(aValue));
    }
}
