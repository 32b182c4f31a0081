/*
 * Immutable record of one test enrolment, filled once by the package-private constructor and read
 * through getters.
 */
package com.apptimize;

/** What the app is told about a test the user entered or left. */
public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final long variantId;
    private final String testId;

    /**
     * The order of the arguments matters: testName and variantName are both strings, and swapping
     * them would go unnoticed.
     */
    ApptimizeTestInfo(String testName, String variantName, long variantId, String testId) {
        this.testName = testName;
        this.variantName = variantName;
        this.variantId = variantId;
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public long getEnrolledVariantId() {
        return variantId;
    }

    public String getTestId() {
        return testId;
    }
}
