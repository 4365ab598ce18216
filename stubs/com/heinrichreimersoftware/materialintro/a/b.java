package com.heinrichreimersoftware.materialintro.a;

/**
 * Stand-in for the onboarding-slides library's navigation policy.
 */
public interface b {
    /** Whether moving forward is allowed. */
    boolean a();

    /** Whether moving backward is allowed. */
    boolean b();
}
