/*
 * Contract only: implementers expose their host fragment's configuration through getHostFragment.
 */
package config

/** Holds the configuration of the fragment hosting it. */
interface ConfigHolder {
    fun getHostFragment(): HostConfig
}

/** A host fragment's configuration. */
interface HostConfig
