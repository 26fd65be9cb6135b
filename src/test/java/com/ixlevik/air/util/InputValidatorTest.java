/*
 * Fixes the rules of InputValidator under Robolectric. Email checks are run through both validate
 * and isValid. Length checks use a minimum, a maximum and the type's own format check.
 */
package com.ixlevik.air.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlevik.air.util.InputValidator.ValidationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputValidatorTest {

    @Test
    public void signInAndSharingAcceptOnlyWellFormedEmailAddresses() {
        assertTrue(InputValidator.validate(ValidationType.EMAIL, "jane.doe@example.com"));
        assertTrue(InputValidator.isValid(ValidationType.EMAIL, "a+b@mail.example.org"));
        assertFalse(InputValidator.validate(ValidationType.EMAIL, "jane.doe@"));
        assertFalse(InputValidator.validate(ValidationType.EMAIL, "jane doe@example.com"));
        // Empty and null inputs are both rejected instead of throwing.
        assertFalse(InputValidator.isValid(ValidationType.EMAIL, ""));
        assertFalse(InputValidator.isValid(ValidationType.EMAIL, null));
    }

    @Test
    public void lengthsAreCheckedAgainstBothBoundsAndANegativeMaximumSetsNone() {
        // A maximum of -1 removes the upper bound, but the minimum of 1 still rejects the empty
        // string.
        assertFalse(InputValidator.isValidLength(ValidationType.STRING, "", 1, -1));
        assertTrue(InputValidator.isValidLength(ValidationType.STRING, "x", 1, -1));
        // Bounds are inclusive: "Living room" has 11 characters and passes with maximum 11, while
        // the 12-character "Living rooms" fails.
        assertTrue(InputValidator.isValid(ValidationType.STRING, "Living room", 1, 11));
        assertFalse(InputValidator.isValid(ValidationType.STRING, "Living rooms", 1, 11));
        // The length fits but the text is no email, so the type check alone makes it fail.
        assertFalse(InputValidator.isValidLength(ValidationType.EMAIL, "not-an-address", 1, -1));
    }
}
