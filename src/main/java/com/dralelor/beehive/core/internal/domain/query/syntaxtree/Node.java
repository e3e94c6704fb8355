/*
 * Common contract of every query syntax tree node: it is serializable and hands itself to any of
 * four visitor kinds through a matching accept overload.
 */
package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * The interface which all syntax tree classes must implement.
 */
public interface Node extends java.io.Serializable {
  void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v);
  <R,A> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVisitor<R,A> v, A argu);
  <R> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJNoArguVisitor<R> v);
  <A> void accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVoidVisitor<A> v, A argu);
}
