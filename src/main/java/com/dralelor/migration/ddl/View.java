/*
 * Holds a view's name and its SELECT text; SqlBuilderEx wraps the text in CREATE VIEW, and
 * getColumnNames pulls the column list out of it.
 */
package com.dralelor.migration.ddl;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class View
{
  private final String name;
  private final String definition;

  public View(String name, String definition)
  {
    // The name is stored upper-cased, so mixed-case names print upper-case.
    this.name = name.toUpperCase();
    this.definition = definition;
  }

  public String getName()
  {
    return name;
  }

  public String getDefinition()
  {
    return definition;
  }

  public List<String> getColumnNames()
  {
    // Example: "select a,\n b from t" becomes "SELECT A,  B FROM T", then "A,  B", spaces go, and
    // the result is [A, B]; without " FROM " the whole text after "SELECT " is used.
    String normalized = definition.replaceAll("[\n\t]", " ").toUpperCase();
    // format is SELECT <col1>, <col2> ...<colN>
    String columns = StringUtils.substringAfter(StringUtils.substringBefore(normalized, " FROM "), "SELECT ");
    return Arrays.asList(StringUtils.split(columns.replace(" ", ""), ','));
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("name", name)
        .append("definition", definition).toString();
  }
}
