/*
 * Evaluates trigger conditions in disjunctive normal form. A top-level check passes when its outer
 * list is empty or when every condition in some inner list holds. Conditions not of the CUSTOM
 * kind go to the g0 instance built from the supplied provider. CUSTOM ones are looked up by key in
 * the ʼ map and compared by operator: first string to string, then number to number, then by
 * string forms or by parsing a numeric string.
 */
package com.onesignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

class l1 {
    /**
     * Custom values keyed by the condition's ʽ field; a ConcurrentHashMap rejects null keys, so
     * that key must be non-null.
     */
    private final ConcurrentHashMap<String, Object> ʼ = new ConcurrentHashMap<>();
    g0 ʻ;

    l1(g0.c triggerProvider) {
        ʻ = new g0(triggerProvider);
    }

    /**
     * For [[a, b], [c]] the result is true when a and b both hold, or when c holds.
     */
    boolean ʻ(k0 condition) {
        // no dnf return is true
        if (condition.ʽ.size() == 0) {
            return true;
        }

        for (ArrayList<k1> conditions : condition.ʽ) {
            if (ʻ(conditions)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty inner list passes, since no condition in it fails.
     */
    private boolean ʻ(ArrayList<k1> conditions) {
        for (k1 condition : conditions) {
            if (!ʻ(condition)) {
                return false;
            }
        }

        return true;
    }

    private boolean ʻ(k1 condition) {
        // UNKNOWN conditions fail before reaching the provider.
        if (condition.ʼ == k1.a.UNKNOWN) {
            return false;
        }

        // Non 'custom' evaluators let it's provider evaluate the condition
        if (condition.ʼ != k1.a.CUSTOM) {
            return ʻ.ʻ(condition);
        }

        // Handle custom
        k1.b operator = condition.ʾ;
        Object customValue = ʼ.get(condition.ʽ);
        if (customValue == null) {
            // For non-existent customs we only resolve certain operators
            // With NOT_EXISTS we want to return true here because it is true
            if (operator == k1.b.NOT_EXISTS) {
                return true;
            }

            // With no stored value, only NOT_EXISTS passes, and so does NOT_EQUAL_TO when an
            // expected value is set; every other operator fails.
            return operator == k1.b.NOT_EQUAL_TO && condition.ʿ != null;
        }

        // we have customvalue but are expecting EXISTS so returning true
        if (operator == k1.b.EXISTS) {
            return true;
        }

        // We expect none so we know there is something there so we return false
        if (operator == k1.b.NOT_EXISTS) {
            return false;
        }

        if (operator == k1.b.CONTAINS) {
            // CONTAINS passes only when the stored value is a Collection holding the expected
            // value.
            return customValue instanceof Collection && ((Collection) customValue).contains(condition.ʿ);
        }

        // if condition and customvalue are strings
        if (customValue instanceof String && condition.ʿ instanceof String) {
            if (ʻ((String) condition.ʿ, (String) customValue, operator)) {
                return true;
            }
        }

        // A failed match here does not end the check; it falls through to the string-form fallback
        // below.
        if (condition.ʿ instanceof Number && customValue instanceof Number) {
            if (ʻ((Number) condition.ʿ, (Number) customValue, operator)) {
                return true;
            }
        }

        // Otherwise compare the string forms, or a number against a numeric string
        if (ʻ(condition.ʿ, customValue, operator)) {
            return true;
        }

        return false;
    }

    private boolean ʻ(String conditionValue, String customValue, k1.b operator) {
        switch (operator) {
            case EQUAL_TO:
                return conditionValue.equals(customValue);
            case NOT_EQUAL_TO:
                return !conditionValue.equals(customValue);
            default:
                p1.ʼ(p1.y.ERROR, "Attempted to use an invalid operator for a string trigger comparison: " + operator.toString());
                return false;
        }
    }

    private boolean ʻ(Object conditionValue, Object customValue, k1.b operator) {
        // A null expected value fails every remaining comparison.
        if(conditionValue == null) {
            return false;
        }

        // When operator.ʻ() holds, the string forms are compared with the string overload, which
        // accepts only EQUAL_TO and NOT_EQUAL_TO and logs an error for anything else.
        if(operator.ʻ()) {
            return ʻ(conditionValue.toString(), customValue.toString(), operator);
        }

        // The custom value may be a number written as a string
        if (customValue instanceof String && conditionValue instanceof Number) {
            return ʻ((Number) conditionValue, (String) customValue, operator);
        }

        return false;
    }

    private boolean ʻ(Number conditionValue, String customValue, k1.b operator) {
        try {
            // A stored string that is not a number throws NumberFormatException, and the condition
            // fails.
            Double customDouble = Double.parseDouble(customValue);
            return ʻ(Double.valueOf(conditionValue.doubleValue()), customDouble, operator);
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private boolean ʻ(Number conditionValue, Number customValue, k1.b operator) {
        double conditionDouble = conditionValue.doubleValue();
        double customDouble = customValue.doubleValue();
        switch (operator) {
            case LESS_THAN:
                // The stored value sits on the left, so LESS_THAN means the stored value is below
                // the condition's value.
                return customDouble < conditionDouble;
            case LESS_THAN_OR_EQUAL_TO:
                return customDouble <= conditionDouble;
            case GREATER_THAN:
                return customDouble > conditionDouble;
            case GREATER_THAN_OR_EQUAL_TO:
                return customDouble >= conditionDouble;
            case EQUAL_TO:
                // Exact double equality: a stored 0.1f widens to 0.10000000149011612 and does not
                // equal an expected 0.1.
                return customDouble == conditionDouble;
            case NOT_EQUAL_TO:
                return customDouble != conditionDouble;
            case EXISTS:
            case CONTAINS:
            case NOT_EXISTS:
                // These operators have no numeric meaning, so they log an error and fail.
                p1.ʼ(p1.y.ERROR, "Attempted to use an invalid operator with a numeric value: " + operator.toString());
                return false;
            default:
                return false;
        }
    }
}
