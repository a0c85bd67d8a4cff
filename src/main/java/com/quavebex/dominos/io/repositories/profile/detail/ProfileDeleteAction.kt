package com.quavebex.dominos.io.repositories.profile.detail

/** Deletes the account. */
class ProfileDeleteAction : ProfileDetailAction()
