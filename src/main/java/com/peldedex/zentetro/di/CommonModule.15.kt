/*
 * Adds Koin definitions to a Module, passing each creator the resolving scope and any injection
 * parameters; nine are singletons and three are factories.
 */
package com.peldedex.zentetro.di

import org.koin.core.module.Module

// Registers the network, sharing and recording-attendee definitions on the module.
internal fun Module.networkModuleDeclaration() {
    // A single runs its creator once, on first lookup, and reuses that instance, so parameters
    // given on later lookups are ignored.
    single { createHttpClient(this, it) }
    single { createFileSystem(this, it) }
    single { createKonnectivity(this, it) }
    single { createS3Api(this, it) }
    single { createSharedWithMeRepository(this, it) }
    single { createRecordingAttendeesSource(this, it) }
    single { createRecordingAttendeeLocalSource(this, it) }
    single { createRecordingAttendeeRepository(this, it) }
    single { createSyncedRecordingFilter(this, it) }
    // A factory runs its creator on every lookup, so each caller gets a new instance built from
    // its own parameters.
    factory { createSyncRecordingAttendeesUseCase(this, it) }
    factory { createObserveTeamStatusUseCase(this, it) }
    factory { createShareSheetViewModel(this, it) }
}
