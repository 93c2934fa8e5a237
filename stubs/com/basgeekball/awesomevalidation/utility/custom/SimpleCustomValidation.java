/*
 * Stand-in for com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation
 * (awesome-validation, not served here): a rule given as code; true means the text is valid.
 */
package com.basgeekball.awesomevalidation.utility.custom;

public interface SimpleCustomValidation {

    boolean compare(String input);
}
