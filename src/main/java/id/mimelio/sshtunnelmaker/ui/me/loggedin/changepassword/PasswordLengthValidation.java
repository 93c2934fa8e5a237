/*
 * Checks that a password field's text has at least six characters. The three shared instances
 * differ only in fieldIndex, and every index applies the same rule.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword;

import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;

/**
 * Minimum length check shared by the three password fields.
 */
public final class PasswordLengthValidation implements SimpleCustomValidation {
    public static final PasswordLengthValidation CURRENT_PASSWORD = new PasswordLengthValidation(0);
    public static final PasswordLengthValidation NEW_PASSWORD = new PasswordLengthValidation(1);
    public static final PasswordLengthValidation CONFIRM_PASSWORD = new PasswordLengthValidation(2);
    public final int fieldIndex;

    public PasswordLengthValidation(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    @Override
    public final boolean compare(String s) {
        // For example, "abc" fails (3 < 6) and "abcdef" passes. Any index other than 0, 1 or 2
        // throws a NullPointerException.
        switch (fieldIndex) {
            case 0:
                return s.length() >= 6;
            case 1:
                return s.length() >= 6;
            case 2:
                return s.length() >= 6;
            default:
                throw new NullPointerException();
        }
    }
}
