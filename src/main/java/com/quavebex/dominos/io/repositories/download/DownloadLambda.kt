package com.quavebex.dominos.io.repositories.download

import com.quavebex.dominos.io.network.ApiInterface

class DownloadLambda(private val api: ApiInterface?, private val args: DownloadArgs?) {
    /**
     * Needs a non-null api for DownloadAction; null args throws NoWhenBranchMatchedException.
     */
    suspend operator fun invoke() =
        when (args) {
            is DownloadAction -> {
                api!!.download(args.url).await()
            }
            null -> throw NoWhenBranchMatchedException()
        }
}
