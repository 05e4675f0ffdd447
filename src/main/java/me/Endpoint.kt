/*
 * Alias only: Endpoint is another name for EndpointConfig.
 */
package me

typealias Endpoint = app.config.EndpointConfig
