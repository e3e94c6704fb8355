/*
 * Adds an ordered child collection to a node: children are appended with addNode, read by index or
 * enumeration, and counted by size, and the list still accepts all four visitor kinds.
 */
package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

import java.util.Enumeration;

/**
 * The interface which NodeList, NodeListOptional, and NodeSequence
 * implement.
 */
public interface NodeListInterface extends Node {
  void addNode(Node n);
  Node elementAt(int i);
  Enumeration<Node> elements();
  int size();
  void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v);
  <R,A> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVisitor<R,A> v, A argu);
  <R> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJNoArguVisitor<R> v);
  <A> void accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVoidVisitor<A> v, A argu);
}
