/*
 * Sealed root of profile actions, with load, update and delete among them.
 */
package com.quavebex.dominos.io.repositories.profile.detail

sealed class ProfileDetailAction
