/*
 * Declares three constants, CONTINUE, RETRY and STOP, with no fields or behavior.
 */
package com.dralelor.beehive.core.internal.job;

public enum FailureRule {
	CONTINUE, RETRY, STOP
}
