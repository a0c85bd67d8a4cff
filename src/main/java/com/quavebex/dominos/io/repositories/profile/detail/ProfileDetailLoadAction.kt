/*
 * Field-less ProfileDetailAction; its type alone marks a profile load.
 */
package com.quavebex.dominos.io.repositories.profile.detail

class ProfileDetailLoadAction : ProfileDetailAction()
