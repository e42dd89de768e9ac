/*
 * Tests ChineseDate, built from a GregorianCalendar, against known days: new years, the last days
 * of lunar years, festivals, and the leap second month of 2023. The lunar helper takes a 1-based
 * month and subtracts one, because GregorianCalendar months start at 0.
 */
package com.minerex.util;

import static org.junit.Assert.assertEquals;

import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseDateTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String lunar(int year, int month, int day) {
        // For example, lunar(2024, 2, 10) builds GregorianCalendar(2024, 1, 10), which is 10
        // February 2024.
        return new ChineseDate(new GregorianCalendar(year, month - 1, day)).toString();
    }

    @Test
    public void lunarDatesOfKnownDays() {
        // The earliest day tested, which the code must map to the first day of that lunar year.
        assertEquals("农历正月初一", lunar(1900, 1, 31));
        assertEquals("农历正月初一", lunar(2024, 2, 10));
        assertEquals("农历腊月三十", lunar(2024, 2, 9));
        assertEquals("农历腊月廿九", lunar(2025, 1, 28));
        assertEquals("农历正月二十", lunar(2024, 2, 29));
        assertEquals("农历五月初五", lunar(2024, 6, 10));
        assertEquals("农历八月十五", lunar(2024, 9, 17));
        assertEquals("农历冬月初一", lunar(2024, 12, 1));
        // 2023 has a second second month
        assertEquals("农历二月三十", lunar(2023, 3, 21));
        // The day after the second month's thirtieth day starts the leap month, and the third
        // month starts one lunar month later.
        assertEquals("农历闰二月初一", lunar(2023, 3, 22));
        assertEquals("农历三月初一", lunar(2023, 4, 20));
    }
}
