/*
 * OnboardingStep and Step name the same type; either may be used.
 */
package app.hub

typealias OnboardingStep = Step
