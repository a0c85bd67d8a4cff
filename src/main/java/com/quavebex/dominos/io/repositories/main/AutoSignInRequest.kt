/*
 * MainRequest without fields; AuthCoroutine tells the call from this type.
 */
package com.quavebex.dominos.io.repositories.main

class AutoSignInRequest : MainRequest()
