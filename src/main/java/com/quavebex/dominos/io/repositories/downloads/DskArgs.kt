package com.quavebex.dominos.io.repositories.downloads

/** The download requests: the download package's args under this package's name. */
typealias DskArgs = com.quavebex.dominos.io.repositories.download.DownloadArgs
