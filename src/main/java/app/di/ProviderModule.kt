package app.di

import dagger.Module

/**
 * The graph's module, made once by HubApplication and handed to every provider factory.
 */
@Module
class ProviderModule
