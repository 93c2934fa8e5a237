/*
 * Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation (awesome-validation, not served
 * here). Rules are checked for real against each EditText's current text: a regex or Pattern must
 * match the whole text, a Guava Range of Integers must contain the text read as an integer, a
 * SimpleCustomValidation must return true. validate() checks every rule, shows the message of
 * the first failing rule of each field with setError (BASIC style), clears the error of fields
 * that pass, and returns whether all passed.
 */
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final List<Rule> rules = new ArrayList<>();

    private interface Check {
        boolean passes(String text);
    }

    private static final class Rule {
        final EditText editText;
        final Check check;
        final String message;

        Rule(EditText editText, Check check, String message) {
            this.editText = editText;
            this.check = check;
            this.message = message;
        }
    }

    /**
     * The style argument is ignored, so BASIC behaviour is always used whichever style is passed.
     */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(EditText editText, String regex, String errMsg) {
        addValidation(editText, Pattern.compile(regex), errMsg);
    }

    public void addValidation(EditText editText, final Pattern pattern, String errMsg) {
        rules.add(new Rule(editText, new Check() {
            @Override
            public boolean passes(String text) {
                return pattern.matcher(text).matches();
            }
        }, errMsg));
    }

    public void addValidation(EditText editText, final Range<Integer> range, String errMsg) {
        rules.add(new Rule(editText, new Check() {
            @Override
            public boolean passes(String text) {
                try {
                    return range.contains(Integer.valueOf(text));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }, errMsg));
    }

    public void addValidation(EditText editText, final SimpleCustomValidation validation, String errMsg) {
        rules.add(new Rule(editText, new Check() {
            @Override
            public boolean passes(String text) {
                return validation.compare(text);
            }
        }, errMsg));
    }

    public boolean validate() {
        Set<EditText> failed = Collections.newSetFromMap(new IdentityHashMap<EditText, Boolean>());
        for (Rule rule : rules) {
            if (failed.contains(rule.editText)) {
                continue;
            }
            if (!rule.check.passes(rule.editText.getText().toString())) {
                failed.add(rule.editText);
                rule.editText.setError(rule.message);
            }
        }
        for (Rule rule : rules) {
            if (!failed.contains(rule.editText)) {
                rule.editText.setError(null);
            }
        }
        return failed.isEmpty();
    }
}
