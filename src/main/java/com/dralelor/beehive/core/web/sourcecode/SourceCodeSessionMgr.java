package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroupRepository;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeDomainProvider;

/**
 * Reads the source code attached to a session (see {@link SourceCodeRequestHandler}) together with
 * its source code group.
 */
public class SourceCodeSessionMgr {
  /**
   * Null until setSourceCodeGroupRepository is called. Before that, a session code with a group ID
   * fails with NullPointerException.
   */
  private SourceCodeGroupRepository sourceCodeGroupRepository;

  /**
   * @param repository the repository the source code groups are looked up in
   */
  public void setSourceCodeGroupRepository(SourceCodeGroupRepository repository) {
    this.sourceCodeGroupRepository = repository;
  }

  /**
   * Returns the active source code of a session with its group. The group is looked up by the
   * group ID kept in the session within the site, and then by UUID, as the request handler does;
   * a group that no longer exists leaves the group of the result null.
   *
   * @param session the session
   * @return the active source code and its group, or null if the session has no active source code
   */
  public SourceCodeInfo getActiveSourceCodeInfo(Session session) {
    SourceCodeKeys keys = session.getActiveSourceCode();
    if (keys == null) {
      return null;
    }
    SourceCodeGroup group = null;
    String groupId = keys.getGroupId();
    if (groupId != null) {
      // The ID lookup is scoped to the domain from SourceCodeDomainProvider, and the UUID lookup
      // is used only when it finds nothing.
      group = sourceCodeGroupRepository.getObjectByID(SourceCodeDomainProvider.getDomain().getUUID(), groupId);
      if (group == null) {
        group = sourceCodeGroupRepository.getObjectByUUID(groupId);
      }
    }
    // When the session holds no group ID, the group of the result is also null.
    return new SourceCodeInfo(keys.getCode(), group);
  }
}
