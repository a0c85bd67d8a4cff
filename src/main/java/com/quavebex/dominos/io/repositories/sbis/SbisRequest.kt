/*
 * Standalone, field-less request type with no base class.
 */
package com.quavebex.dominos.io.repositories.sbis

class SbisRequest
