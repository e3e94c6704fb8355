/*
 * Declares the common contract of persistent objects: UUID and alternative UID, domain set by
 * object or by ID, owning organization, factory name, creation and modification dates, and named
 * comments that can be created, looked up, removed and iterated by filter or rating.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.organization.capi.Organization;

import java.util.Date;
import java.util.Iterator;

public interface PersistentObject {

	String getAlternativeUID();

	Organization getOrganization();

	Domain getDomain();

	void setDomain(Domain aDomain);

	String getFactoryName();

	boolean isIdenticalWith(PersistentObject anObject);

	Iterator createCommentIterator();

	Iterator createCommentIterator(String aFilter);

	Iterator createCommentIterator(int aRating);

	Comment createComment(String aName, String aValue, String aRank, int aRating);

	void removeComment(Comment aComment);

	Comment getComment(String aName);

	String getUUID();

	String getDomainID();

	void setDomainID(String domainID);

	Date getLastModified();

	void setLastModified(Date dateModified);

	Date getCreationDate();

	void setCreationDate(Date dateCreation);

}
