/*
 * ConsentAction carrying the case text; distinct from the main package's ConsentRequest.
 */
package com.quavebex.dominos.io.repositories.profile.consent

class ConsentRequest(val request: String) : ConsentAction()
