package com.heinrichreimersoftware.materialintro.app;

/**
 * Stand-in for the onboarding-slides library's navigation policy.
 */
public interface NavigationPolicy {
    /** Whether moving forward from the slide at position is allowed. */
    boolean canGoForward(int position);

    /** Whether moving backward from the slide at position is allowed. */
    boolean canGoBackward(int position);
}
