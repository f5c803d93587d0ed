/*
 * Checks that the day starts at midnight in the system zone, and that getTimeInDay(4, 30, 15)
 * falls 4 hours, 30 minutes and 15000 ms after that midnight.
 */
package com.dallelor.janoslib.utils;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DateUtilsTest
{
  @Test
  void timeInDayCountsFromLocalMidnight()
  {
    long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    assertEquals(midnight, DateUtils.getStartOfDay());
    assertEquals(midnight + DateUtils.MILLIS_IN_HOUR * 4 + DateUtils.MILLIS_IN_MINUTE * 30 + 15000, DateUtils.getTimeInDay(4, 30, 15));
  }
}
