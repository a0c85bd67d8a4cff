/*
 * Sealed root of download arguments, of which DownloadAction with its url is one.
 */
package com.quavebex.dominos.io.repositories.download

sealed class DownloadArgs
