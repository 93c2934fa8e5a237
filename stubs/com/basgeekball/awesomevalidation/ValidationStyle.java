/*
 * Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (awesome-validation, not served
 * here). Only BASIC is used: errors are shown with EditText.setError.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /**
     * The real enum has more styles than BASIC.
     */
    BASIC
}
