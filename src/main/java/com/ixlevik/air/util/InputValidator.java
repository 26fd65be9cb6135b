/*
 * Validates field text by type: a null value fails before the type is looked at, EMAIL hands the
 * text to ValidationKt.isValidEmail, STRING accepts any text, and the length variants add bounds
 * on top of that same check.
 */
package com.ixlevik.air.util;

import com.ixlevik.air.util2.ValidationKt;

/**
 * Checks the text of input fields before it is sent.
 */
public class InputValidator {

   public enum ValidationType {
      EMAIL, STRING
   }

   /**
    * EMAIL: a well-formed e-mail address. STRING: any text; null fails both.
    */
   public static boolean validate(ValidationType type, String value) {
      if (value == null) {
         return false;
      }
      switch (type) {
         case EMAIL:
            return ValidationKt.isValidEmail(value);
         case STRING:
         default:
            return true;
      }
   }

   public static boolean isValid(ValidationType type, String value) {
      return validate(type, value);
   }

   public static boolean isValid(ValidationType type, String value, int minLength, int maxLength) {
      return isValidLength(type, value, minLength, maxLength);
   }

   /**
    * As validate, and the length lies within minLength and maxLength; a negative maxLength sets
    * no upper bound.
    */
   public static boolean isValidLength(ValidationType type, String value, int minLength, int maxLength) {
      // Because && stops early, length() is read only after validate passed, so a null value
      // returns false instead of throwing; e.g. min 3, max -1 accepts "abcd" and refuses "ab".
      return validate(type, value)
              && value.length() >= minLength
              && (maxLength < 0 || value.length() <= maxLength);
   }
}
