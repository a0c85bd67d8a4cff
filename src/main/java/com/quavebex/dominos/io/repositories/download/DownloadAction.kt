package com.quavebex.dominos.io.repositories.download

/** Downloads the file at url (the allergens document). */
class DownloadAction(val url: String) : DownloadArgs()
