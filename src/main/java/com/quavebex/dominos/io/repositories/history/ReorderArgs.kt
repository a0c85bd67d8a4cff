/*
 * HistoryArgs holding the ReorderRequest body that the reorder call posts.
 */
package com.quavebex.dominos.io.repositories.history

import com.quavebex.dominos.io.models.history.ReorderRequest

class ReorderArgs(val request: ReorderRequest) : HistoryArgs()
