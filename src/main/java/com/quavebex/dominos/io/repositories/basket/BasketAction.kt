/*
 * Abstract but not sealed root of basket actions, so subtypes may live anywhere.
 */
package com.quavebex.dominos.io.repositories.basket

abstract class BasketAction
