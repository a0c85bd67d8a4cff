/*
 * Field-less request type; JccFetchCoroutine refuses every instance with IllegalArgumentException.
 */
package com.quavebex.dominos.io.repositories.jcc

class JccRequest
