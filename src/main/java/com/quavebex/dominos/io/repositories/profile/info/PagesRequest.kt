/*
 * Field-less ProfileRequest; its type alone marks a pages request.
 */
package com.quavebex.dominos.io.repositories.profile.info

class PagesRequest : ProfileRequest()
