/*
 * Checks atLeast against a running version of 2.0: the older 1.9.1 and the 2.0 release candidate
 * pass, while a 2.1 beta and 3.0 do not.
 */
package com.dallelor.janoslib.system;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MinimumVersionTest
{
  // the device stand-in runs JANOS 2.0, a release
  @Test
  void comparesWithTheRunningVersion()
  {
    assertTrue(MinimumVersion.atLeast("older", "1.9.1"));
    assertTrue(MinimumVersion.atLeast("candidate", "2.0-rc3"));
    assertFalse(MinimumVersion.atLeast("beta", "2.1-b1"));
    assertFalse(MinimumVersion.atLeast("newer", "3.0"));
  }
}
