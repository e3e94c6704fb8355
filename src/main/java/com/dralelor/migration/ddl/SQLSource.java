/*
 * Names a database object by type and name and fetches its source text on demand; SqlBuilderEx
 * prints that text to deploy the object, and prints type and name to drop it.
 */
package com.dralelor.migration.ddl;

import com.dralelor.beehive.core.internal.migration.UpdateDatabaseSourcesHelper;

import java.io.IOException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The type and name of a database object, like table, index, procedure, package etc.
 */
public class SQLSource
{
  String sourceType;
  String sourceName;

  public SQLSource(String type, String name)
  {
    this.sourceType = type;
    this.sourceName = name;
  }

  public String getType()
  {
    return sourceType;
  }

  public String getName()
  {
    return sourceName;
  }

  /**
   * A new UpdateDatabaseSourcesHelper is created on every call and looked up by type and name, so
   * the text is read fresh each time and not cached here.
   */
  public String getSource() throws IOException
  {
    return new UpdateDatabaseSourcesHelper().getSource(sourceType, sourceName);
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("type", sourceType)
        .append("name", sourceName).toString();
  }
}
