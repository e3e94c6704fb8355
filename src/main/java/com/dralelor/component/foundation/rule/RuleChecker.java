package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.StatusItem;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.internal.domain.meta.AttributeValueUpdateHelper;

import java.util.List;

/**
 * The RuleChecker supports the validation of a rule definition.
 * <p>
 * Rule error detection is able to detect problems like an invalid operator usage for a certain
 * attribute type. The rule check does not examine the logical meaning of the rule. That means
 * that for instance contradictions in the logic are not detected, because they are
 * still syntactically correct. In such cases the rule is valid, but will not match.
 * <p>
 * The implementation is a visitor of the rule, group and condition classes. The condition classes
 * have a <code>check()</code> method that is calling a similar check method in the RuleChecker
 * implementation.
 * <p>
 * The check methods are collecting all problems (so that we do not have to check one condition at a
 * time) returning them as status object.
 */
public abstract class RuleChecker {

  // supported attribute type codes per condition type
  private final int[] booleanType = { MetaDataConstants.VALUE_TYPE_BOOLEAN };
  /**
   * Each array lists the type codes checkBasics accepts for one condition class. A match is by
   * exact code equality.
   */
  private final int[] stringType = { MetaDataConstants.VALUE_TYPE_STRING, MetaDataConstants.VALUE_TYPE_SET_OF_STRING, MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING, MetaDataConstants.VALUE_TYPE_EMAIL };
  private final int[] intType = { 1, 21, 31 };
  private final int[] numberType = { MetaDataConstants.VALUE_TYPE_DOUBLE, MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE };
  /**
   * Date and time-period conditions share this set of accepted type codes.
   */
  private final int[] dateType = { MetaDataConstants.VALUE_TYPE_DATE, MetaDataConstants.VALUE_TYPE_DATETIME };



  // rule level check methods

  /**
   * Checks the given rule, returns a status object with all detected problems.
   *
   * @param rule
   *          The rule
   * @return The status
   */
  public Status check(Rule rule) {
    Status status = new Status();
    if (rule.getInclude().isEmpty()) {
      status.addItem(new StatusItem(Status.ERROR, "Rule does not have any include condition group!"));
    }
    // Every include group is checked even after an earlier one fails, so that all problems are
    // collected in one status.
    for (ConditionGroup group : rule.getInclude()) {
      Status groupStatus = group.check(this);
      // Only group statuses that contain an error are merged. Items from a status without an error
      // are dropped from the rule result.
      if (groupStatus.isError()) {
        status.getItems().addAll(groupStatus.getItems());
      }
    }
    // Exclude groups are optional, so an empty exclude list produces no error. Every exclude group
    // is still checked in full.
    for (ConditionGroup group : rule.getExclude()) {
      Status groupStatus = group.check(this);
      if (groupStatus.isError()) {
        status.getItems().addAll(groupStatus.getItems());
      }
    }
    return status;
  }

  /**
   * Checks the given condition group, returns a status object with all detected problems.
   *
   * @param group
   *          The condition group
   * @return The status
   */
  public Status check(ConditionGroup group) {
    // An empty group returns at once with a single error, because there are no conditions to
    // visit.
    if (group.getConditions().isEmpty()) {
      return new Status(Status.ERROR, "Condition group does not have any condition!");
    }
    Status status = new Status();
    for (Condition condition : group.getConditions()) {
      Status condStatus = condition.check(this);
      if (condStatus.isError()) {
        status.getItems().addAll(condStatus.getItems());
      }
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(IntCondition condition) {
    Status status = new Status();
    AttributePath path = checkBasics(condition, intType, status);
    // This abort matters because the path may be null, or its type may not fit, whenever
    // checkBasics has reported an error.
    if (status.isError()) {
      // abort further checks
      return status;
    }
    ObjectAttributeDefinition attrDef = path.getObjectAttributeDef();
    List<Integer> values = condition.getValues();
    switch (condition.getOperator()) {
      case EXISTS:
      case NOT_EXISTS:
        break;
      case RANGE:
        // Enum-of int attributes do not allow range, even though plain int attributes do.
        if (MetaDataConstants.isEnumValueType(path.getAttributeType())) {
          error(condition,
            status,
            "Unsupported operator set! Operator not allowed for Enum-of attributes! Supported operators: exist, not exist, =, !=, <, >, <=, >=");
        } else {
          checkRange(condition, attrDef, condition.getLowerBound(), condition.getUpperBound(), status);
        }
        break;
      case EQ:
      case NEQ:
        checkValueListEmpty(condition, values, status);
        // When there is no attribute definition, value-range and enum checks are skipped, and only
        // the empty-list check applies.
        if (attrDef != null) {
          if (MetaDataConstants.isEnumValueType(path.getAttributeType())) {
            // For a single-select enum, more than one value is an error. Each value is still
            // checked against the defined enum values, so several errors can be reported for one
            // condition.
            if (!attrDef.isSelectMultiple() && values.size() > 1) {
              error(condition, status, "More than one value configured, but Enum-of attribute definition only allows one value!");
            }
            for (Object value : values) {
              if (!AttributeValueUpdateHelper.isInEnumValueRange(value, attrDef)) {
                error(condition, status, "Enum-of attribute definition does not define a value '" + value + "'!");
              }
            }
          } else {
            if (!AttributeValueUpdateHelper.isInFiniteNumericValueRange(values, attrDef)) {
              error(condition, status, "One or more condition values exceed the value range of the attribute definition or the natural value range of a number!");
            }
          }
        }
        break;
      case LT:
      case GT:
      case LTE:
      case GTE:
        checkValueListEmpty(condition, values, status);
        // Ordering operators compare against exactly one value. Only the wording of the message
        // differs for enum attributes.
        if (values.size() > 1) {
          if (MetaDataConstants.isEnumValueType(path.getAttributeType())) {
            error(condition, status, "More than one value configured, but Enum-of attribute definition only allows one value!");
          } else {
            error(condition, status, "More than one value configured, but operator supports only one value!");
          }
        }
        if (attrDef != null) {
          if (MetaDataConstants.isEnumValueType(path.getAttributeType())) {
            for (Object value : values) {
              if (!AttributeValueUpdateHelper.isInEnumValueRange(value, attrDef)) {
                error(condition, status, "Enum-of attribute definition does not define a value '" + value + "'!");
              }
            }
          } else {
            if (!AttributeValueUpdateHelper.isInFiniteNumericValueRange(values, attrDef)) {
              error(condition, status, "One or more condition values exceed the value range of the attribute definition or the natural value range of a number!");
            }
          }
        }
        break;
      default:
        error(condition,
          status,
          "Unsupported operator set! Supported operators: exist, not exist, range, =, !=, <, >, <=, >=");
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(NumberCondition condition) {
    Status status = new Status();
    AttributePath path = checkBasics(condition, numberType, status);
    if (status.isError()) {
      // abort further checks
      return status;
    }
    switch (condition.getOperator()) {
      case EXISTS:
      case NOT_EXISTS:
        break;
      case RANGE:
        // Number conditions do not distinguish enum attributes, so range is checked directly
        // against the definition.
        checkRange(condition, path.getObjectAttributeDef(), condition.getLowerBound(), condition.getUpperBound(), status);
        break;
      case EQ:
      case NEQ:
        // Equals and not equal accept any number of values, but at least one is required.
        checkMultiValues(condition, condition.getValues(), path.getObjectAttributeDef(), status);
        break;
      case LT:
      case GT:
      case LTE:
      case GTE:
        // Ordering operators go through the single-value check, which also applies the multi-value
        // range check.
        checkSingleValue(condition, condition.getValues(), path.getObjectAttributeDef(), status);
        break;
      default:
        error(condition,
          status,
          "Unsupported operator set! Supported operators: exist, not exist, range, =, !=, <, >, <=, >=");
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(BooleanCondition condition) {
    Status status = new Status();
    checkBasics(condition, booleanType, status);
    if (status.isError()) {
      // abort further checks
      return status;
    }
    Operator operator = condition.getOperator();
    // Boolean conditions carry no values, so only the operator is validated.
    if (operator == Operator.EXISTS || operator == Operator.NOT_EXISTS || operator == Operator.TRUE
        || operator == Operator.FALSE) {
      // OK
    } else {
      error(condition, status, "Unsupported operator set! Supported operators: exists, not exist, true, false!");
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(StringCondition condition) {
    Status status = new Status();
    AttributePath path = checkBasics(condition, stringType, status);
    if (status.isError()) {
      // abort further checks
      return status;
    }
    // Enum-of string attributes are dispatched before the operator switch, so they are limited to
    // the exists, not exists, equals and not equal operators.
    if (MetaDataConstants.isEnumValueType(path.getAttributeType())) {
      checkEnumOf(condition, condition.getValues(), path.getObjectAttributeDef(), status);
    } else {
      switch (condition.getOperator()) {
        case EXISTS:
        case NOT_EXISTS:
          break;
        case EQ:
        case NEQ:
        case STARTS_WITH:
        case ENDS_WITH:
        case CONTAINS:
        case NOT_CONTAINS:
          // Plain string operators only require a non-empty value list; the values themselves are
          // not validated.
          checkValueListEmpty(condition, condition.getValues(), status);
          break;
        default:
          error(condition,
            status,
            "Unsupported operator set! Supported operators: exists, not exist, equals, not equal, starts with , ends with, contains, not contains!");
      }
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(DateCondition condition) {
    Status status = new Status();
    checkBasics(condition, dateType, status);
    if (status.isError()) {
      // abort further checks
      return status;
    }
    switch (condition.getOperator()) {
      case EXISTS:
      case NOT_EXISTS:
      case TODAY:
      case TOMORROW:
      case YESTERDAY:
        break;
      case EQ:
      case LT:
      case GT:
        // Equals, before and after take a single date. Today, tomorrow and yesterday need no value
        // at all.
        if (condition.getValue() == null) {
          error(condition, status, "No date value to compare configured!");
        }
        break;
      case RANGE:
      case NOT_IN_RANGE:
        if (condition.getMinDate() == null) {
          error(condition, status, "A range is configured, but the minimum date is missing!");
        }
        if (condition.getMaxDate() == null) {
          error(condition, status, "A range is configured, but the maximum date is missing!");
        }
        // The order is compared only when both dates are present. A missing date has already been
        // reported above. Equal minimum and maximum dates are accepted.
        if (condition.getMinDate() != null && condition.getMaxDate() != null) {
          if (condition.getMaxDate().compareTo(condition.getMinDate()) < 0) {
            error(condition, status, "A range is configured, but the maximum date is before the minimum date!");
          }
        }
        break;
      default:
        error(condition,
          status,
          "Unsupported operator set! Supported operators: exists, not exist, equals, not equal, after, before, range!");
    }
    return status;
  }

  /**
   * Checks the given attribute condition, returns a status object with all detected problems.
   *
   * @param condition
   *          The attribute condition
   * @return The status
   */
  public Status check(TimePeriodCondition condition) {
    Status status = new Status();
    checkBasics(condition, dateType, status);
    if (status.isError()) {
      // abort further checks
      return status;
    }
    if (condition.getPeriodValue() == null) {
      error(condition, status, "A date period is configured, but the amount of time is not set!");
    }
    if (condition.getPeriodUnit() == null) {
      error(condition, status, "A date period is configured, but the unit of time is not set!");
    }
    // The operator is null-checked again here because checkBasics may not have run into an error
    // for it. Past this point the operator, amount and unit are all non-null, so the switches
    // below cannot throw on null.
    if (condition.getOperator() == null || condition.getPeriodValue() == null || condition.getPeriodUnit() == null) {
      // abort further checks
      return status;
    }
    switch (condition.getOperator()) {
      case IN_LAST:
      case NOT_IN_LAST:
      case IN_NEXT:
      case NOT_IN_NEXT:
        // Relative-day operators need a positive amount, so 0 and negative values are both errors.
        if (condition.getPeriodValue() < 1) {
          error(condition, status, "A date period is configured, but the amount of time is zero or below!");
        }
        // Only days are supported for the relative-day operators. Any other unit is reported,
        // along with an amount error if there is one.
        if (condition.getPeriodUnit() != TimePeriodCondition.PeriodUnit.DAY) {
          error(condition,
            status,
            "Unsupported unit '" + condition.getPeriodUnit() + "' set for date period! Supported units: day!");
        }
        break;
      case IN_THE_LAST:
      case IN_THE_CURRENT:
      case IN_THE_NEXT:
        // The calendar-style operators only accept an amount of exactly 1. For example, "in the
        // current month" passes, but an amount of 2 is rejected.
        if (condition.getPeriodValue() != 1) {
          error(condition, status, "Amount of time is '" + condition.getPeriodValue() + "', but must be 1!");
        }
        // The unit is non-null here because of the earlier guard. Day is rejected for the
        // calendar-style operators.
        switch (condition.getPeriodUnit()) {
          case WEEK:
          case MONTH:
          case YEAR:
            break;
          default:
            error(condition,
              status,
              "Unsupported unit '" + condition.getPeriodUnit() + "' set for date period! Supported units: week, month, year!");
        }
        break;
      default:
        error(condition,
          status,
          "Unsupported operator set! Supported operators: in the last, in the current, in the next, in the last x days, in the next x days, not in the last x days, not in the next x days!");
    }
    return status;
  }

  // helper check methods

  /**
   * Does the general checking of the attribute condition: Tests if a value type supporting
   * attribute path is given, if the given path is valid, if the attribute type matches and if
   * operator is set.
   *
   * @param condition
   *          The condition
   * @param validAttrTypes
   *          The allowed attribute types
   * @param status
   *          The status
   * @return The attribute path
   */
  private AttributePath checkBasics(AttributeCondition condition, int[] validAttrTypes, Status status) {
    // The returned path may be null. Callers rely on the error added in that case and abort before
    // they dereference it.
    AttributePath path = createAttributePath(condition);
    if (path == null) {
      error(condition, status, "Cannot resolve attribute path!");
    } else if (path.isValid()) {
      final int attrType = path.getAttributeType();
      boolean match = false;
      for (int i = 0; i < validAttrTypes.length; i++) {
        if (attrType == validAttrTypes[i]) {
          // A code of -1 is reported as an unknown attribute rather than as a type mismatch, so it
          // must never be added to one of the accepted-type arrays.
          match = true;
          break;
        }
      }
      if (!match) {
        if (attrType == -1) {
          error(condition, status, "Attribute '" + condition.getObjectPath() + "' is unknown to the system!");
        } else {
          error(condition,
            status,
            "A '" + condition.getClass().getSimpleName() + "' condition cannot evaluate attribute with type '"
                + MetaDataConstants.getValueTypeNameByTypeCode(attrType) + "'!");
        }
      }
    } else {
      // Each validation item of an invalid path is copied as its own error, with its code used as
      // the message.
      for (StatusItem item: path.getValidationStatus().getItems()) {
        error(condition, status, item.getCode());
      }
    }
    // The operator is checked even when the path already failed, so one pass reports both kinds of
    // problem together.
    if (condition.getOperator() == null) {
      error(condition, status, "No operator set!");
    }
    return path;
  }

  /**
   * Checks the given bounds of a range attribute condition.
   *
   * @param condition
   *          The attribute condition
   * @param attrDef
   *          The object attribute definition of the attribute. May be null.
   * @param lowerBound
   *          The lower bound
   * @param upperBound
   *          The upper bound
   * @param status
   *          The status
   */
  private void checkRange(AttributeCondition condition, ObjectAttributeDefinition attrDef, Comparable lowerBound,
      Comparable upperBound, Status status) {
    if (lowerBound == null) {
      error(condition, status, "A range is configured, but the lower bound is missing!");
    }
    if (upperBound == null) {
      error(condition, status, "A range is configured, but the upper bound is missing!");
    }
    // Equal bounds form a valid one-value range, so only upper < lower is an error. Both bounds
    // must be mutually comparable, or compareTo throws.
    if (lowerBound != null && upperBound != null) {
      if (upperBound.compareTo(lowerBound) < 0) {
        error(condition, status, "A range is configured, but the upper bound is lower than lower bound!");
      }
    }
    // Each present bound is checked separately against the limits of the definition. Both bounds
    // can therefore produce their own error.
    if (attrDef != null) {
      if (lowerBound != null && !AttributeValueUpdateHelper.isInFiniteNumericValueRange(lowerBound, attrDef)) {
        error(condition,
          status,
          "Lower bound '" + lowerBound + "'is not in value range '" + attrDef.getMinValueObj() + "' to '"
              + attrDef.getMaxValueObj() + "' defined by the attribute definition!");
      }
      if (upperBound != null && !AttributeValueUpdateHelper.isInFiniteNumericValueRange(upperBound, attrDef)) {
        error(condition,
          status,
          "Upper bound '" + upperBound + "'is not in value range '" + attrDef.getMinValueObj() + "' to '"
              + attrDef.getMaxValueObj() + "' defined by the attribute definition!");
      }
    }
  }

  /**
   * Checks that the given list of values to compare is not empty.
   *
   * @param condition
   *          The attribute condition
   * @param values
   *          The values
   * @param status
   *          The status
   */
  private void checkValueListEmpty(AttributeCondition condition, List<? extends Object> values, Status status) {
    // The list itself must not be null; only emptiness is reported.
    if (values.isEmpty()) {
      error(condition, status, "No values to compare configured!");
    }
  }

  /**
   * Checks the given list of values to compare.
   *
   * @param condition
   *          The attribute condition
   * @param values
   *          The values
   * @param attrDef
   *          The object attribute definition of the attribute. May be null.
   * @param status
   *          The status
   */
  private void checkMultiValues(AttributeCondition condition, List<? extends Object> values,
      ObjectAttributeDefinition attrDef, Status status) {
    checkValueListEmpty(condition, values, status);
    if (attrDef != null) {
      if (!AttributeValueUpdateHelper.isInFiniteNumericValueRange(values, attrDef)) {
        error(condition, status, "One or more condition values exceed the value range of the attribute definition or the natural value range of a number!");
      }
    }
  }

  /**
   * Checks the given list of values to compare where only one value is allowed.
   *
   * @param condition
   *          The attribute condition
   * @param values
   *          The values
   * @param attrDef
   *          The object attribute definition of the attribute. May be null.
   * @param status
   *          The status
   */
  private void checkSingleValue(AttributeCondition condition, List<? extends Object> values,
      ObjectAttributeDefinition attrDef, Status status) {
    // The list checks run first, so an empty list reports only the empty error. A list with
    // several values gets the size error as well as any range error.
    checkMultiValues(condition, values, attrDef, status);
    if (values.size() > 1) {
      error(condition, status, "More than one value configured, but operator supports only one value!");
    }
  }

  /**
   * Checks the operator and values of a condition on an Enum-of attribute.
   */
  private void checkEnumOf(AttributeCondition condition, List<? extends Object> values,
      ObjectAttributeDefinition attrDef, Status status) {
    switch (condition.getOperator()) {
      case EXISTS:
      case NOT_EXISTS:
        break;
      case EQ:
      case NEQ:
        checkValueListEmpty(condition, values, status);
        // Without a definition, the allowed enum values are unknown, so only the empty-list check
        // runs.
        if (attrDef != null) {
          if (!attrDef.isSelectMultiple() && values.size() > 1) {
            error(condition, status, "More than one value configured, but Enum-of attribute definition only allows one value!");
          }
          for (Object value : values) {
            if (!AttributeValueUpdateHelper.isInEnumValueRange(value, attrDef)) {
              error(condition, status, "Enum-of attribute definition does not define a value '" + value + "'!");
            }
          }
        }
        break;
      default:
        error(condition,
          status,
          "Unsupported operator set! Operator not allowed for Enum-of attributes! Supported operators: exists, not exist, equals, not equal");
    }
  }

  // status helper

  /**
   * Adds an error entry to the given status object.
   *
   * @param condition
   *          The attribute condition as context for the error
   * @param status
   *          The status
   * @param msg
   *          The error message
   */
  protected void error(AttributeCondition condition, Status status, String msg) {
    // Every message is prefixed with the condition's string form, so the status identifies which
    // condition failed.
    status.addItem(new StatusItem(Status.ERROR, "Invalid condition '" + condition + "'! " + msg));
  }



  // abstract methods

  /**
   * Creates and initializes an attribute path instance on the attribute condition.
   *
   * @param condition
   *          The condition
   * @return The attribute path instance
   */
  public abstract AttributePath createAttributePath(AttributeCondition condition);

  /**
   * Creates and initializes an attribute path instance for the given path.
   *
   * @param path
   *          The path
   * @return The attribute path instance
   */
  public abstract AttributePath createAttributePath(String path);

}
