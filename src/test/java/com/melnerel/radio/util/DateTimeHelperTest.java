/*
 * Checks DateTimeHelper.parseDate on a six-digit fraction with a numeric offset and on a trailing
 * Z.
 */
package com.melnerel.radio.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {

    @Test
    public void fractionIsCutToMillisBeforeAnyOffsetAndAnUnreadableZoneGivesNull() {
        // 12:00 at -0300 is 15:00 UTC, epoch 1772377200 s, and only the fraction digits 123 count,
        // as ms.
        assertEquals(new Date(1772377200123L), DateTimeHelper.parseDate("2026-03-01T12:00:00.123456-0300"));
        assertNull(DateTimeHelper.parseDate("2026-03-01T12:00:00.123Z"));
    }
}
