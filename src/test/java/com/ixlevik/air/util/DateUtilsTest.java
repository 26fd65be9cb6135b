/*
 * Checks date parsing and formatting under Robolectric. Fixed-format API strings are parsed in
 * English and formatted back. Localized formatting and parsing follow the language set through
 * LocaleUtils on the shared application context. Tests that change the language rely on the @After
 * hook to put English back, so every test starts from "en-US".
 */
package com.ixlevik.air.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void restoreLocale() {
        // Runs after every test so a language set in one test does not leak into the next.
        // aLocalizedContextLeavesTheAppLanguageAsItIs expects "en" on the app context.
        LocaleUtils.setLocale(context, "en-US");
    }

    @Test
    public void readingsAndDeviceDatesInTheApiFormatsAreParsedAndFormatted() {
        Calendar reading = DateUtils.parseDateEnglish("2024-03-05 14:07:09", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-03-05 14:07:09", DateUtils.formatDateTime(reading));
        assertEquals("03/05/2024", DateUtils.formatDate(reading));

        Calendar created = DateUtils.parseDateEnglish("2023-11-30T08:15:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        assertEquals("30 Nov 2023 08:15 AM", DateUtils.formatDateWithPattern(created, "dd MMM yyyy hh:mm a"));

        // Text that does not match the pattern yields null rather than an exception.
        assertNull(DateUtils.parseDateEnglish("yesterday", "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void theChosenLanguageSwitchesDatesBetweenThePatternAndTheLocalizedForm() {
        Calendar date = DateUtils.parseDateEnglish("2024-03-05", "yyyy-MM-dd");
        assertEquals("Mar 05, 2024", DateUtils.formatDateLocalized(context, date, "MMM dd, yyyy"));

        LocaleUtils.setLocale(context, "de");
        assertEquals("de", LocaleUtils.getLanguage(context));
        // Under German the pattern is not applied literally; the result is the localized form.
        // parseDate reads that same form back to the identical instant.
        assertEquals("5. März 2024", DateUtils.formatDateLocalized(context, date, "MMM dd, yyyy"));
        assertEquals(date.getTimeInMillis(),
                DateUtils.parseDate(context, "5. März 2024", "MMM dd, yyyy").getTimeInMillis());
    }

    @Test
    public void aLocalizedContextLeavesTheAppLanguageAsItIs() {
        // The returned context carries French while the app context it came from stays English.
        Context french = LocaleUtils.createLocalizedContext(context, "fr");
        assertEquals(Locale.FRENCH.getLanguage(), LocaleUtils.getLanguage(french));
        assertEquals("en", LocaleUtils.getLanguage(context));
    }
}
