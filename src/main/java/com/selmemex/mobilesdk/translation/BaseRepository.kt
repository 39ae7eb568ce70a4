package com.selmemex.mobilesdk.translation

/**
 * Common base of the SDK's repositories that load data from the server or the bundled assets.
 */
internal abstract class BaseRepository
