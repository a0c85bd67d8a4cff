package com.quavebex.dominos.io.models.basket

/**
 * The basket sent to the calculate and checkout calls.
 */
class Basket
