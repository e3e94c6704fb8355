/*
 * Pairs a synonym name with the table it points to; SqlBuilderEx prints CREATE SYNONYM name FOR
 * the target table's name, and DROP SYNONYM by name alone.
 */
package com.dralelor.migration.ddl;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.ddlutils.model.Table;

public class Synonym
{
  String       synonym;
  Table target;

  public Synonym(String synonym, Table target)
  {
    this.synonym = synonym;
    this.target = target;
  }

  public String getSynonym()
  {
    return synonym;
  }

  public Table getTarget()
  {
    return target;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("synonym", synonym)
        .append("target", target).toString();
  }
}
