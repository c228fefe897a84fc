/*
 * Checks that VersionStringComparator compares names part by part as numbers. So "1.10" is after
 * "1.9", a name that extends another is newer, and equal names give 0.
 */
package com.org.Updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.org.ihp.AppTestBase;

import org.junit.Test;

public class VersionStringComparatorTest extends AppTestBase {

	@Test
	public void numericPartsLongerVersionsAndEqualNamesCompareAsAnUpdateNeeds() {
		VersionStringComparator c = new VersionStringComparator();
		assertTrue(c.compare("1.10", "1.9") > 0);
		assertTrue(c.compare("1.2.1", "1.2") > 0);
		assertTrue(c.compare("1.2", "1.2.1") < 0);
		assertEquals(0, c.compare("1.0", "1.0"));
	}
}
